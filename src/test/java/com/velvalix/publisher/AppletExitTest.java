package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.framework.MainFrame;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Exit from the menu: File > Exit closes the map, uploads the settings and has the browser show
 * the page's close page. It ends the applet, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppletExitTest {
   private static String app;
   private static final List<Throwable> eventThreadErrors = new CopyOnWriteArrayList<>();

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
      app = "http://127.0.0.1:" + AppletFixture.server.getPort() + "/app/";
      SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> eventThreadErrors.add(e)));
   }

   @Test
   @Order(1)
   void exitWhileASearchRunsAsksFirstAndNoKeepsTheMapOpen() throws Exception {
      SwingUtilities.invokeAndWait(AppletUi.menuItem(MessageFormat.format(
            Messages.getMessages().getString("Webapp_Search"), "Publisher"))::doClick);
      await("search page", () -> AppletFixture.shown.contains(app + "search.html? search"));

      SwingUtilities.invokeLater(AppletUi.menuItem(exit())::doClick);
      JDialog question = question();
      AppletUi.clickLater(AppletUi.button(question, UIManager.getString("OptionPane.noButtonText")));
      await("answered", () -> !question.isShowing());
      AppletUi.flushEvents();
      assertNotNull(MainFrame.getProject().getMapInfo());
      assertTrue(AppletFixture.shown.stream().noneMatch(s -> s.contains("close.html")), AppletFixture.shown.toString());

      // The search's progress window cancels it and closes the search page.
      JDialog progress = AppletUi.window(JDialog.class, d -> d.getTitle().contains("Publisher"));
      AppletUi.clickLater(AppletUi.button(progress, com.velvalix.shared.Messages.getMessages().getString("Cancel")));
      await("search cancelled", () -> AppletFixture.shown.contains(app + "search_close.html search"));
      assertFalse(AppletFixture.applet.isWebappSearchActive());
   }

   @Test
   @Order(2)
   void exitUploadsTheSettingsAndShowsTheClosePage() throws Exception {
      SwingUtilities.invokeLater(AppletUi.menuItem(exit())::doClick);

      await("close page", () -> AppletFixture.shown.contains(app + "close.html _self"));
      assertTrue(prefs().contains("SystemPreferences.FRAMEWORK_POSITION="), prefs());
      // What the closing tools queued on the event thread runs without errors.
      Thread.sleep(500);
      AppletUi.flushEvents();
      assertEquals(List.of(), eventThreadErrors);
   }

   /** The question that Exit asks while commands run. */
   private static JDialog question() throws Exception {
      String text = com.velvalix.shared.Messages.getMessages().getString("Commands_are_still_running_in_the_background");
      return AppletUi.window(JDialog.class, d -> AppletUi.find(d, JLabel.class, l -> text.equals(l.getText())) != null);
   }

   private static String exit() {
      return com.velvalix.shared.Messages.getMessages().getString("Exit");
   }

   private static String prefs() throws Exception {
      try (InputStream in = new URL(app + "prefs/load").openStream()) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }
}
