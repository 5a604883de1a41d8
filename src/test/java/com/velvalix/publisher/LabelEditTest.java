package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.command.EditLabelCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.Label2;
import com.velvalix.shared.model.LabelCollection;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tools > Edit Label switches to label editing; an edit is saved on the server and can be undone. */
class LabelEditTest {
   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
   }

   /** The label's text as the server has it, through a fresh fetch (115). */
   private static String serverText(int id) {
      LabelCollection legend = MainFrame.getProject().getLegend();
      return new Label2(id, legend).getText();
   }

   @Test
   void anEditedLabelIsSavedAndUndone() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Edit_Label"));
      assertEquals(2, MainFrame.getInstance().getInteractionMode());

      // What LabelEditTool does once the user has typed the new text into its dialog.
      Label2 label = MainFrame.getProject().getLegend().getLabel(4);
      assertEquals("photovoltaic efficiency", label.getText());
      MainFrame.runCommand(new EditLabelCommand(label, "solar cell efficiency"));
      AppletFixture.awaitQueue();
      assertTrue(AppletUi.waitFor(() -> "solar cell efficiency".equals(serverText(4))), serverText(4));
      assertEquals("solar cell efficiency", label.getText());

      // Edit > Undo.
      MainFrame.getCommands().undo();
      assertTrue(AppletUi.waitFor(() -> "photovoltaic efficiency".equals(serverText(4))), serverText(4));
      assertEquals("photovoltaic efficiency", label.getText());
   }

   @Test
   void aTooLongLineBelowTheLabelIsRefusedWithAMessage() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Edit_Label"));
      TileViewport canvas = MainFrame.getCanvas();
      canvas.setViewArea(new Rectangle(0, 0, 65536, 65536));
      AppletUi.flushEvents();
      // The user clicks "photovoltaic efficiency" (16000, 24500) on the whole map.
      Point p = new Point(7 + 16000 * (canvas.getWidth() - 14) / 65536,
            7 + 24500 * (canvas.getHeight() - 14) / 65536);
      SwingUtilities.invokeLater(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0,
            InputEvent.BUTTON1_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
      // In the edit dialog the user adds a line of more than 64 characters below its only line.
      String title = AppletUi.publisher("Edit_Label");
      JDialog edit = AppletUi.window(JDialog.class, d -> title.equals(d.getTitle()));
      AppletUi.onEdt(() -> {
         AppletUi.find(edit, JTextField.class, f -> true)
               .setText("photovoltaic efficiency:" + "perovskite and silicon tandem cells pass thirty percent in the lab");
         return null;
      });
      AppletUi.clickLater(AppletUi.button(edit, "OK"));
      // "Label is too long" shows; after it the edit dialog offers the text again, and Cancel
      // leaves the label as it was.
      JDialog tooLong = AppletUi.window(JDialog.class, d -> AppletUi.publisher("Label_is_too_long").equals(d.getTitle()));
      AppletUi.clickLater(AppletUi.button(tooLong, "OK"));
      JDialog again = AppletUi.window(JDialog.class, d -> d != edit && title.equals(d.getTitle()));
      AppletUi.clickLater(AppletUi.button(again, "Cancel"));
      AppletUi.await("the edit dialog closes", () -> !again.isShowing());
      AppletFixture.awaitQueue();
      assertEquals("photovoltaic efficiency", serverText(4));
   }

   @Test
   void labelsStayOnTheMapAfterLeavingLabelEditing() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Edit_Label"));
      AppletUi.clickMenuItem(AppletUi.publisher("Navigation_Mode"));
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(0, MainFrame.getInstance().getInteractionMode());
      assertTrue(MainFrame.getInstance().findLayer(AppletUi.shared("Label_Layer")).isActive());
   }
}
