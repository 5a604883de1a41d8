package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The web application's search. The applet opens the search page and polls the web
 * application; the page may also call into the applet. Either way the results become a search
 * group on the map, and the search page is closed.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebappSearchTest {
   private static PublisherApplet applet;
   private static String app;

   @BeforeAll
   static void start() throws Exception {
      applet = AppletFixture.start();
      app = "http://127.0.0.1:" + AppletFixture.server.getPort() + "/app/";
   }

   @Test
   @Order(1)
   void searchFormSubmittedOnThePageReachesTheMapThroughThePoll() throws Exception {
      // The query tool bar's webapp button (not Tools > Webapp Search's twin in the status bar)
      // opens the search page with the text of the query field.
      String query = com.velvalix.shared.Messages.getMessages().getString("Explicit_Query");
      JTextField field = AppletUi.find(MainFrame.getInstance().getRootPane(), JTextField.class,
            f -> query.equals(f.getToolTipText()));
      JButton button = AppletUi.find(MainFrame.getInstance().getRootPane(), JButton.class,
            b -> b.getToolTipText() != null && b.getToolTipText().contains("Publisher")
                  && !"OPEN_WEBAPP_SEARCH".equals(b.getActionCommand()));
      SwingUtilities.invokeAndWait(() -> {
         field.setText("solar");
         button.doClick();
      });
      await("search page", () -> AppletFixture.shown.contains(app + "search.html?solar search"));
      assertTrue(applet.isWebappSearchActive());

      // The user submits the page's form; the applet's next poll takes the query.
      try (InputStream in = new URL(app + "search/submit?q=photovoltaic+efficiency").openStream()) {
         in.readAllBytes();
      }
      await("search group", () -> group("photovoltaic efficiency") != null);
      await("search ends", () -> !applet.isWebappSearchActive());
      assertTrue(AppletFixture.shown.contains(app + "search_close.html search"));
   }

   @Test
   @Order(2)
   void thePageReportsProgressAndHandsOverTheResults() throws Exception {
      AppletFixture.shown.clear();
      // Tools > Webapp Search Publisher (Ctrl+S)
      JMenuItem item = AppletUi.menuItem(MessageFormat.format(Messages.getMessages().getString("Webapp_Search"), "Publisher"));
      SwingUtilities.invokeAndWait(item::doClick);
      await("search page", () -> AppletFixture.shown.contains(app + "search.html? search"));
      assertTrue(applet.isWebappSearchActive());

      applet.setWebappSearchStatus("Searching 12 sources", 40);
      JDialog progress = AppletUi.window(JDialog.class,
            d -> AppletUi.find(d, JLabel.class, l -> "Searching 12 sources".equals(l.getText())) != null);

      applet.setSearchResults("offshore turbines");
      await("search group", () -> group("offshore turbines") != null);
      await("search ends", () -> !applet.isWebappSearchActive());
      assertTrue(group("offshore turbines").getNumDocs() > 0);
      assertFalse(progress.isShowing());
      assertTrue(AppletFixture.shown.contains(app + "search_close.html search"));
   }

   @Test
   @Order(3)
   void anErrorFromThePageIsShownAndClosesTheSearch() throws Exception {
      AppletFixture.shown.clear();
      SwingUtilities.invokeAndWait(AppletUi.menuItem(MessageFormat.format(
            Messages.getMessages().getString("Webapp_Search"), "Publisher"))::doClick);
      await("search page", () -> AppletFixture.shown.contains(app + "search.html? search"));

      applet.setWebappSearchStatus("The index is offline", -1);
      JDialog error = AppletUi.window(JDialog.class, d -> com.velvalix.shared.Messages.getMessages()
            .getString("Search_Error").equals(d.getTitle()));
      assertNotNull(AppletUi.find(error, JLabel.class, l -> "The index is offline".equals(l.getText())));
      AppletUi.clickLater(AppletUi.button(error, javax.swing.UIManager.getString("OptionPane.okButtonText")));
      await("search ends", () -> !applet.isWebappSearchActive());
      assertTrue(AppletFixture.shown.contains(app + "search_close.html search"));

      // Without a search under way the page's calls are dropped.
      applet.setSearchResults("hydrogen");
      AppletFixture.awaitQueue();
      AppletUi.flushEvents();
      AppletFixture.awaitQueue();
      assertNull(group("hydrogen"));
   }

   private static DocGroup group(String name) {
      for (Enumeration e = MainFrame.getProject().getDataSource().getElements(); e.hasMoreElements();) {
         DocGroup g = (DocGroup) e.nextElement();
         if (name.equals(g.getName())) {
            return g;
         }
      }
      return null;
   }
}
