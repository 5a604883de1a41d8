package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velvalix.publisher.dialogs.TimeSliceDialog;
import com.velvalix.publisher.dialogs.TimeSliceDialog2;
import com.velvalix.shared.command.TimeSliceTask;
import com.velvalix.shared.contour.BaseLayer;
import com.velvalix.shared.contour.DocumentLayer;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.ui2.SortableTable;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * Time slices: the Time Slices window selects a slice, which puts only its documents on
 * the map, and creates and removes slices on the server; Edit > Undo and Redo take the
 * selection back and make it again.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TimeSlicesTest {
   static TimeSliceDialog window;
   static SortableTable table;

   @BeforeAll
   static void open() throws Exception {
      AppletFixture.start();
      AppletUi.click(AppletUi.menuItem("Time Slices"));
      window = AppletUi.window(TimeSliceDialog.class, w -> true);
      table = AppletUi.find(window, SortableTable.class, t -> true);
   }

   /** The user clicks the check box of the slice's row. */
   static void clickRow(String label) throws Exception {
      AppletUi.clickCheckBox(table, label);
   }

   /** The documents the map's document layer draws. */
   static int[] mapDocuments() {
      try {
         Method tiles = TileViewport.class.getDeclaredMethod("getTiles");
         tiles.setAccessible(true);
         for (BaseLayer layer : (BaseLayer[]) tiles.invoke(MainFrame.getCanvas())) {
            if (layer instanceof DocumentLayer) {
               Document[] docs = ((DocumentLayer) layer).getDisclosedCells();
               return docs == null ? new int[0] : Arrays.stream(docs).mapToInt(Document::getUid).sorted().toArray();
            }
         }
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
      throw new AssertionError("no document layer");
   }

   static TimeSlice slice(String label) {
      for (Enumeration e = MainFrame.getProject().getTiles().getElements(); e.hasMoreElements();) {
         TimeSlice s = (TimeSlice) e.nextElement();
         if (s.getUid() >= 0 && label.equals(s.getLabel())) {
            return s;
         }
      }
      return null;
   }

   @Test
   void selectingASliceLeavesOnlyItsDocumentsOnTheMap() throws Exception {
      TimeSliceCollection slices = MainFrame.getProject().getTiles();
      IdSelection inMap = MainFrame.getProject().getDocumentIds();
      AppletUi.await("slice(\"Fourth quarter 2025\") != null", () -> slice("Fourth quarter 2025") != null);
      TimeSlice fourth = slice("Fourth quarter 2025");
      int dated = fourth.getNumDocs();

      clickRow("Fourth quarter 2025");
      // The server answers the selection (140) with the slice's documents (148).
      AppletUi.await("slices.getShortName() == fourth.getUid() && inMap.getIds().length == dated", () -> slices.getShortName() == fourth.getUid() && inMap.getIds().length == dated);
      int[] inSlice = inMap.getIds().clone();
      Arrays.sort(inSlice);
      AppletUi.await("Arrays.equals(inSlice, mapDocuments())", () -> Arrays.equals(inSlice, mapDocuments()));

      // Clicking the row again clears the selection: every document is back.
      clickRow("Fourth quarter 2025");
      AppletUi.await("slices.getShortName() == -1 && inMap.getIds().length > dated", () -> slices.getShortName() == -1 && inMap.getIds().length > dated);
      AppletUi.await("mapDocuments().length == inMap.getIds().length", () -> mapDocuments().length == inMap.getIds().length);
   }

   /** Undoing a slice chosen while a group was selected froze the program for good. */
   @Test
   @Timeout(60)
   void undoAndRedoASliceChosenOverAGroup() throws Exception {
      TimeSliceCollection slices = MainFrame.getProject().getTiles();
      GroupsTest.open();
      GroupsTest.clickRow("battery");
      AppletUi.await("battery selected", () -> AppletUi.activeGroup("battery") != null);
      AppletFixture.awaitQueue();
      int[] whole = mapDocuments();
      int first = slice("First quarter 2025").getUid();
      clickRow("First quarter 2025");
      AppletUi.await("slice on the map", () -> slices.getShortName() == first && mapDocuments().length < whole.length);
      AppletFixture.awaitQueue();
      int[] sliced = mapDocuments();
      boolean keptWithSlice = AppletUi.activeGroup("battery") != null;

      String name = AppletUi.shared("Time_Slice_Selection");
      AppletUi.click(AppletUi.awaitMenuItem(MessageFormat.format(AppletUi.shared("Undo_this"), name)));
      AppletUi.await("whole map", () -> slices.getShortName() == -1 && mapDocuments().length == whole.length);
      assertArrayEquals(whole, mapDocuments());
      assertNotNull(AppletUi.activeGroup("battery"));

      AppletUi.click(AppletUi.awaitMenuItem(MessageFormat.format(AppletUi.shared("Redo_this"), name)));
      AppletUi.await("slice again", () -> slices.getShortName() == first && mapDocuments().length == sliced.length);
      assertArrayEquals(sliced, mapDocuments());
      assertEquals(keptWithSlice, AppletUi.activeGroup("battery") != null);
   }

   /** Choosing the slice that is already selected once more, then Edit > Undo, cleared the selection. */
   @Test
   void undoOfChoosingTheSelectedSliceAgainKeepsItSelected() throws Exception {
      TimeSliceCollection slices = MainFrame.getProject().getTiles();
      IdSelection inMap = MainFrame.getProject().getDocumentIds();
      AppletUi.await("slice(\"Fourth quarter 2025\") != null", () -> slice("Fourth quarter 2025") != null);
      TimeSlice fourth = slice("Fourth quarter 2025");
      clickRow("Fourth quarter 2025");
      AppletUi.await("fourth selected", () -> slices.getShortName() == fourth.getUid() && inMap.getIds().length == fourth.getNumDocs());
      int[] sliced = inMap.getIds().clone();
      Arrays.sort(sliced);
      AppletUi.await("slice documents on the map", () -> Arrays.equals(sliced, mapDocuments()));
      AppletFixture.awaitQueue();

      // The same slice is chosen again, with the selection command the Time Slices window runs.
      MainFrame.runCommand(new TimeSliceTask(fourth));
      AppletFixture.awaitQueue();
      String name = AppletUi.shared("Time_Slice_Selection");
      AppletUi.click(AppletUi.awaitMenuItem(MessageFormat.format(AppletUi.shared("Undo_this"), name)));
      AppletFixture.awaitQueue();
      // The slice is still the selected one and its documents are still the ones on the map.
      assertEquals(fourth.getUid(), slices.getShortName());
      AppletUi.await("slice documents on the map", () -> Arrays.equals(sliced, mapDocuments()));

      clickRow("Fourth quarter 2025");
      AppletUi.await("selection cleared", () -> slices.getShortName() == -1);
      AppletFixture.awaitQueue();
   }

   @Test
   void aNewSliceIsSavedAndSelectedThenRemoved() throws Exception {
      JButton create = AppletUi.find(window, JButton.class, b -> "New...".equals(b.getText()));
      SwingUtilities.invokeLater(create::doClick);
      TimeSliceDialog2 properties = AppletUi.window(TimeSliceDialog2.class, w -> true);
      AppletUi.onEdt(() -> {
         AppletUi.find(properties, JTextField.class, f -> f.isEditable() && "TimeSlice".equals(f.getText()))
               .setText("Whole map");
         AppletUi.find(properties, JButton.class, b -> "OK".equals(b.getText())).doClick();
         return null;
      });
      // Saved (187) with an id from the server (191), then selected.
      AppletUi.await("slice(\"Whole map\") != null", () -> slice("Whole map") != null);
      TimeSlice created = slice("Whole map");
      AppletUi.await("MainFrame.getProject().getTiles().getShortName() == created.getUid()", () -> MainFrame.getProject().getTiles().getShortName() == created.getUid());
      AppletFixture.awaitQueue();

      JButton remove = AppletUi.find(window, JButton.class, b -> "Remove".equals(b.getText()));
      SwingUtilities.invokeLater(remove::doClick);
      AppletUi.answer("Yes");
      // Removed on the server (228); the selection went with it.
      AppletUi.await("slice(\"Whole map\") == null", () -> slice("Whole map") == null);
      AppletFixture.awaitQueue();
      assertEquals(-1, MainFrame.getProject().getTiles().getShortName());
   }

   @Test
   @Order(Integer.MAX_VALUE) // it starts the applet again, so it runs last
   void newSlicesKeepTheirServerIdsAndAreThereAfterTheAppletStartsAgain() throws Exception {
      int mark = AppletFixture.errors.size();
      String[] labels = {"Year one", "Year two"};
      int[] ids = new int[labels.length];
      for (int i = 0; i < labels.length; i++) {
         JButton create = AppletUi.find(window, JButton.class, b -> "New...".equals(b.getText()));
         SwingUtilities.invokeLater(create::doClick);
         TimeSliceDialog2 properties = AppletUi.window(TimeSliceDialog2.class, w -> true);
         String label = labels[i];
         AppletUi.onEdt(() -> {
            AppletUi.find(properties, JTextField.class, f -> f.isEditable() && "TimeSlice".equals(f.getText()))
                  .setText(label);
            AppletUi.find(properties, JButton.class, b -> "OK".equals(b.getText())).doClick();
            return null;
         });
         AppletUi.await("slice(label) != null", () -> slice(label) != null);
         ids[i] = slice(label).getUid();
      }

      // The server keeps them: after File > Exit and a new start they are there under the same ids.
      AppletFixture.restart();
      AppletUi.click(AppletUi.menuItem("Time Slices"));
      window = AppletUi.window(TimeSliceDialog.class, w -> true);
      AppletUi.await("slice(labels[0]) != null && slice(labels[1]) != null", () -> slice(labels[0]) != null && slice(labels[1]) != null);
      assertEquals(ids[0], slice(labels[0]).getUid());
      assertEquals(ids[1], slice(labels[1]).getUid());
      // Each save was answered in the shape the client reads: no assertion or exception trace there.
      byte[] printed = AppletFixture.errors.toByteArray();
      String errors = new String(printed, mark, printed.length - mark);
      assertFalse(errors.contains("DataItemCollection.onMessage"), errors);
   }
}
