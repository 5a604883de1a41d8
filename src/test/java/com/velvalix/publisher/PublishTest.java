package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.dialogs.PublishDialog;
import com.velvalix.publisher.dialogs.PublishSetupDialog;
import com.velvalix.publisher.selection.PublishSetupData;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * File > Publish Setup… stores the map's publish settings on the server, and
 * File > Publish… publishes the map with them and opens the web application's page for it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PublishTest {
   private static final String TITLE = "Renewable Energy Research Map";

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
   }

   @Test
   @Order(1)
   void publishSetupStoresTheTitleAndThePublishedGroupsOnTheServer() throws Exception {
      SwingUtilities.invokeLater(AppletUi.menuItem(text("Publish_Setup..."))::doClick);
      PublishSetupDialog dialog = AppletUi.window(PublishSetupDialog.class, d -> true);
      JTextComponent title = AppletUi.find(dialog, JTextComponent.class, t -> TITLE.equals(t.getText()));
      // The General tab shows the map's record (167): its 30 documents.
      assertTrue(AppletUi.find(dialog, JLabel.class, l -> l.getText().startsWith("30 Documents size ")) != null);
      JTable unpublished = AppletUi.find(dialog, JTable.class, t -> row(t, "Offshore projects") >= 0);
      SwingUtilities.invokeAndWait(() -> {
         title.setText("Renewable Energy Atlas");
         unpublished.setRowSelectionInterval(row(unpublished, "Offshore projects"), row(unpublished, "Offshore projects"));
      });
      // The Groups tab's Publish button moves the group to the published list.
      SwingUtilities.invokeAndWait(AppletUi.find(dialog, AbstractButton.class,
            b -> text("Publish").equals(b.getText()) && b.isEnabled())::doClick);
      AppletUi.clickLater(AppletUi.button(dialog, text("OK")));
      await("dialog closed", () -> !dialog.isShowing());

      // A fresh copy of the settings asks the server.
      assertEquals("Renewable Energy Atlas", new PublishSetupData(MainFrame.getProject()).getTitle());
      // The group list was fetched again from the server after the save.
      assertTrue(group("Offshore projects").isPublished());
      assertFalse(group("battery").isPublished());
   }

   @Test
   @Order(2)
   void setupInThePublishDialogOpensPublishSetupAndTheSummaryShowsItsChanges() throws Exception {
      SwingUtilities.invokeAndWait(AppletUi.menuItem(text("Publish..."))::doClick);
      PublishDialog dialog = AppletUi.window(PublishDialog.class, d -> true);
      AppletUi.clickLater(AppletUi.button(dialog, text("Setup...")));
      PublishSetupDialog setup = AppletUi.window(PublishSetupDialog.class, d -> true);
      JTextComponent title = AppletUi.find(setup, JTextComponent.class, t -> "Renewable Energy Atlas".equals(t.getText()));
      SwingUtilities.invokeAndWait(() -> title.setText("Renewable Energy Atlas 2"));
      AppletUi.clickLater(AppletUi.button(setup, text("OK")));
      JTextArea summary = AppletUi.find(dialog, JTextArea.class, a -> true);
      await("summary", () -> summary.getText().contains("Renewable Energy Atlas 2"));
      AppletUi.clickLater(AppletUi.button(dialog, text("Cancel")));
      await("dialog closed", () -> !dialog.isShowing());
   }

   @Test
   @Order(3)
   void publishSendsTheMapToTheWebApplicationAndOpensItsPage() throws Exception {
      AppletFixture.shown.clear();
      // File > Publish… (Ctrl+U) shows what will be published.
      SwingUtilities.invokeAndWait(AppletUi.menuItem(text("Publish..."))::doClick);
      PublishDialog dialog = AppletUi.window(PublishDialog.class, d -> true);
      JTextArea summary = AppletUi.find(dialog, JTextArea.class, a -> true);
      await("summary", () -> summary.getText().contains("Renewable Energy Atlas"));
      assertTrue(summary.getText().contains(text("Number_of_groups_to_publish:_") + 1), summary.getText());

      AbstractButton publish = AppletUi.find(dialog, AbstractButton.class, b -> text("Publish").equals(b.getText()));
      AppletUi.clickLater(publish);
      await("published page", () -> AppletFixture.shown.contains(
            "http://127.0.0.1:" + AppletFixture.server.getPort() + "/app/published.html?id=1 publish"));
      await("dialog closed", () -> !dialog.isShowing());
      // The published map is up to date: publishing again waits for the server's next update.
      await("publish disabled", () -> !AppletUi.menuItem(text("Publish...")).isEnabled());
   }

   private static String text(String key) {
      return Messages.getMessages().getString(key);
   }

   private static int row(JTable table, String name) {
      for (int r = 0; r < table.getRowCount(); r++) {
         if (name.equals(String.valueOf(table.getValueAt(r, 0)))) {
            return r;
         }
      }
      return -1;
   }

   private static DocGroup group(String name) {
      for (Enumeration e = MainFrame.getProject().getDataSource().getElements(); e.hasMoreElements();) {
         DocGroup g = (DocGroup) e.nextElement();
         if (name.equals(g.getName())) {
            return g;
         }
      }
      throw new AssertionError("no group " + name);
   }
}
