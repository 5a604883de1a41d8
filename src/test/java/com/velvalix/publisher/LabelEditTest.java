package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.command.EditLabelCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Label2;
import com.velvalix.shared.model.LabelCollection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 23: Tools > Edit Label switches to label editing; an edit is saved on the server and can be undone. */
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
   void labelsStayOnTheMapAfterLeavingLabelEditing() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Edit_Label"));
      AppletUi.clickMenuItem(AppletUi.publisher("Navigation_Mode"));
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(0, MainFrame.getInstance().getInteractionMode());
      assertTrue(MainFrame.getInstance().findLayer(AppletUi.shared("Label_Layer")).isActive());
   }
}
