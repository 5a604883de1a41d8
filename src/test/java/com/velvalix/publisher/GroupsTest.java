package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velvalix.publisher.dialogs.GroupDialog;
import com.velvalix.publisher.dialogs.GroupPropertiesDialog;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.ui2.SelectableTable;

import java.awt.Window;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Groups: the Groups window (Ctrl+G) selects and unselects groups, makes a new group of
 * the selected documents, which the server saves, and removes groups from the server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GroupsTest {
   static GroupDialog window;
   static SelectableTable table;

   @BeforeAll
   static void open() throws Exception {
      AppletFixture.start();
      AppletUi.click(AppletUi.menuItem("Groups"));
      window = AppletUi.window(GroupDialog.class, w -> true);
      table = AppletUi.find(window, SelectableTable.class, t -> true);
      AppletUi.await("row(\"battery\") >= 0 && row(\"Offshore projects\") >= 0", () -> row("battery") >= 0 && row("Offshore projects") >= 0);
   }

   static int row(String name) {
      return AppletUi.row(table, name);
   }

   /**
    * The user clicks New... until the group's properties show: the button is off for a moment
    * each time the selection changes, and a click then is lost.
    */
   static GroupPropertiesDialog clickNew() throws Exception {
      AppletUi.await("New... opens the group's properties", () -> {
         SwingUtilities.invokeLater(() -> {
            if (button("New...").isEnabled() && !propertiesShowing()) {
               button("New...").doClick();
            }
         });
         return propertiesShowing();
      });
      return AppletUi.window(GroupPropertiesDialog.class, w -> true);
   }

   static boolean propertiesShowing() {
      return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof GroupPropertiesDialog && w.isShowing());
   }

   /** The user clicks the check box of the group's row. */
   static void clickRow(String name) throws Exception {
      AppletUi.clickCheckBox(table, name);
   }

   static JButton button(String text) {
      return AppletUi.find(window, JButton.class, b -> text.equals(b.getText()));
   }

   static void awaitStatus(String text) throws InterruptedException {
      AppletUi.await("AppletUi.find(window, JLabel.class, l -> text.equals(l.getText())) != null", () -> AppletUi.find(window, JLabel.class, l -> text.equals(l.getText())) != null);
   }

   static int[] sorted(int[] ids) {
      int[] copy = ids.clone();
      Arrays.sort(copy);
      return copy;
   }

   static DocGroup group(String name) {
      for (Enumeration e = MainFrame.getProject().getDataSource().getElements(); e.hasMoreElements();) {
         DocGroup g = (DocGroup) e.nextElement();
         if (g.getUid() >= 0 && name.equals(g.getName())) {
            return g;
         }
      }
      return null;
   }

   @Test
   void aCheckedGroupIsSelectedAndUnselectAllClearsIt() throws Exception {
      clickRow("battery");
      AppletUi.await("AppletUi.activeGroup(\"battery\") != null", () -> AppletUi.activeGroup("battery") != null);
      awaitStatus("Group selection complete.");
      AppletFixture.awaitQueue();
      assertArrayEquals(sorted(group("battery").getIds()),
            sorted(MainFrame.getProject().getTopDocuments().getIds()));

      AppletUi.onEdt(() -> {
         button("Unselect All Groups").doClick();
         return null;
      });
      AppletUi.await("AppletUi.activeGroup(\"battery\") == null", () -> AppletUi.activeGroup("battery") == null);
      awaitStatus("No groups selected.");
   }

   @Test
   void theGroupsDocumentsBecomeANewGroupThatCanBeRemoved() throws Exception {
      clickRow("Offshore projects");
      AppletUi.await("AppletUi.activeGroup(\"Offshore projects\") != null", () -> AppletUi.activeGroup("Offshore projects") != null);
      awaitStatus("Group selection complete.");
      AppletFixture.awaitQueue();
      AppletUi.onEdt(() -> {
         button("Select Grouped").doClick();
         return null;
      });
      GroupPropertiesDialog properties = clickNew();
      AppletUi.onEdt(() -> {
         AppletUi.find(properties, JTextField.class, f -> "New Group".equals(f.getText())).setText("Offshore picks");
         AppletUi.find(properties, JButton.class, b -> "OK".equals(b.getText())).doClick();
         return null;
      });
      // Saved (190) under the id the server gave it (191), then selected.
      AppletUi.await("AppletUi.activeGroup(\"Offshore picks\") != null && group(\"Offshore picks\") != null", () -> AppletUi.activeGroup("Offshore picks") != null && group("Offshore picks") != null);
      AppletFixture.awaitQueue();
      assertArrayEquals(sorted(group("Offshore projects").getIds()), sorted(group("Offshore picks").getIds()));

      SwingUtilities.invokeLater(button("Remove")::doClick);
      AppletUi.answer("Yes");
      // Removed on the server (143, answered by 141).
      AppletUi.await("group(\"Offshore picks\") == null && row(\"Offshore picks\") < 0", () -> group("Offshore picks") == null && row("Offshore picks") < 0);
   }

   @Test
   @Order(Integer.MAX_VALUE) // it starts the applet again, so it runs last
   void newGroupsKeepTheirServerIdsAndAreThereAfterTheAppletStartsAgain() throws Exception {
      int mark = AppletFixture.errors.size();
      clickRow("battery");
      AppletUi.await("AppletUi.activeGroup(\"battery\") != null", () -> AppletUi.activeGroup("battery") != null);
      awaitStatus("Group selection complete.");
      AppletFixture.awaitQueue();
      AppletUi.onEdt(() -> {
         button("Select Grouped").doClick();
         return null;
      });
      String[] names = {"Battery picks", "More battery picks"};
      int[] ids = new int[names.length];
      for (int i = 0; i < names.length; i++) {
         GroupPropertiesDialog properties = clickNew();
         String name = names[i];
         AppletUi.onEdt(() -> {
            AppletUi.find(properties, JTextField.class, f -> "New Group".equals(f.getText())).setText(name);
            AppletUi.find(properties, JButton.class, b -> "OK".equals(b.getText())).doClick();
            return null;
         });
         AppletUi.await("group(name) != null", () -> group(name) != null);
         ids[i] = group(name).getUid();
      }

      // The server keeps them: after File > Exit and a new start they are listed under the same ids.
      AppletFixture.restart();
      AppletUi.click(AppletUi.menuItem("Groups"));
      window = AppletUi.window(GroupDialog.class, w -> true);
      table = AppletUi.find(window, SelectableTable.class, t -> true);
      AppletUi.await("row(names[0]) >= 0 && row(names[1]) >= 0", () -> row(names[0]) >= 0 && row(names[1]) >= 0);
      assertEquals(ids[0], group(names[0]).getUid());
      assertEquals(ids[1], group(names[1]).getUid());
      // Each save was answered in the shape the client reads: no assertion or exception trace there.
      byte[] printed = AppletFixture.errors.toByteArray();
      String errors = new String(printed, mark, printed.length - mark);
      assertFalse(errors.contains("DataItemCollection.onMessage"), errors);
   }
}
