package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.ResizeViewportCommand;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.ui.DocBrowserTool;
import com.velvalix.shared.ui.DocumentViewer;
import com.velvalix.shared.ui.FindDialog;
import javax.swing.JTextField;
import com.velvalix.shared.ui2.Layout;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Edit menu: Undo/Redo take back and redo the last map command, and Find…
 * searches the document the viewer shows.
 */
class UndoFindTest {
   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
   }

   @Test
   void undoAndRedoTheLastZoom() throws Exception {
      TileViewport canvas = MainFrame.getCanvas();
      Rectangle before = canvas.getViewArea();
      MainFrame.runCommand(new ResizeViewportCommand(before.x, before.y, before.width / 2, before.height / 2, canvas));
      AppletFixture.awaitQueue();
      Rectangle zoomed = canvas.getViewArea();
      assertNotEquals(before, zoomed);

      String name = Messages.getMessages().getString("Resize_viewport");
      JMenuItem undo = awaitMenuItem(MessageFormat.format(Messages.getMessages().getString("Undo_this"), name));
      awaitEnabled(undo);
      click(undo);
      AppletFixture.awaitQueue();
      assertEquals(before, canvas.getViewArea());

      JMenuItem redo = awaitMenuItem(MessageFormat.format(Messages.getMessages().getString("Redo_this"), name));
      awaitEnabled(redo);
      click(redo);
      AppletFixture.awaitQueue();
      assertEquals(zoomed, canvas.getViewArea());
      // Nothing is left to redo.
      for (int i = 0; i < 100 && redo.isEnabled(); i++) {
         Thread.sleep(50);
      }
      assertFalse(redo.isEnabled());
   }

   @Test
   void findSearchesTheShownDocument() throws Exception {
      // Document 0 on the viewer's Document tab.
      click(awaitMenuItem(com.velvalix.publisher.Messages.getMessages().getString("Document_Viewer")));
      DocumentViewer viewer = ((DocBrowserTool) MainFrame.getInstance().findView("DocBrowserTool")).getPanel();
      MainFrame.runCommand(new SelectDocumentCommand(0));
      AppletFixture.awaitQueue();
      JTabbedPane tabs = find(viewer.getContentPane(), JTabbedPane.class, x -> true);
      SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
      AppletFixture.awaitQueue();
      Layout page = find(viewer.getContentPane(), Layout.class, x -> true);
      for (int i = 0; i < 200 && page.search(0, "perovskite layer", false, false) == -1; i++) {
         Thread.sleep(50);
      }

      JMenuItem findItem = awaitMenuItem(Messages.getMessages().getString("Find..."));
      awaitEnabled(findItem);
      click(findItem);
      FindDialog dialog = window(FindDialog.class, d -> true);
      assertSame(page, dialog.inheritKeyBindings());
      // Typed: the Find button follows the text on each key release.
      JTextField field = find(dialog.getContentPane(), JTextField.class, x -> true);
      SwingUtilities.invokeAndWait(() -> {
         field.setText("photovoltaic");
         field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_C, 'c'));
      });
      click(button(dialog.getContentPane(), Messages.getMessages().getString("Find")));
      int at = page.search(0, "photovoltaic", false, false);
      for (int i = 0; i < 100 && page.findStart() != at; i++) {
         Thread.sleep(50);
      }
      assertEquals(at, page.findStart());
      assertEquals(at + "photovoltaic".length(), page.findEnd());
   }
}
