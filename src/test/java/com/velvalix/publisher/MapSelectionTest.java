package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.command.DocumentSelectionCommand;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.ParentPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * In Simple Selection Mode (Ctrl+E) a dragged rectangle, in Free Selection Mode
 * (Ctrl+R) a clicked outline selects the documents inside it, as the server finds them
 * (PolygonPoints 222); Navigation Mode (Ctrl+N) ends selecting.
 */
class MapSelectionTest {
   /** The documents of demo.map in 34000..60000 x 4000..25000, around the Wind contour. */
   private static final int[] WIND = {1, 5, 9, 13, 17, 21, 25, 29};

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
      MainFrame.getCanvas().setViewArea(new Rectangle(0, 0, 65536, 65536));
   }

   @BeforeEach
   void nothingSelected() throws Exception {
      MainFrame.runCommand(new DocumentSelectionCommand(new ArrayList<>(), true, true));
      AppletFixture.awaitQueue();
   }

   private static int[] selectedIds() {
      int[] ids = ((MapPublisher) MainFrame.getProject()).getSelection2().getSelectedIds();
      Arrays.sort(ids);
      return ids;
   }

   /** The canvas pixel of a map point. */
   private static Point pixel(int x, int y) {
      TileViewport canvas = MainFrame.getCanvas();
      Rectangle view = canvas.getViewArea();
      return new Point(7 + (int) ((long) (x - view.x) * (canvas.getWidth() - 14) / view.width),
            7 + (int) ((long) (y - view.y) * (canvas.getHeight() - 14) / view.height));
   }

   private static void mouse(int id, int x, int y) throws Exception {
      mouse(id, x, y, InputEvent.BUTTON1_MASK);
   }

   private static void mouse(int id, int x, int y, int modifiers) throws Exception {
      TileViewport canvas = MainFrame.getCanvas();
      Point p = pixel(x, y);
      SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
            new MouseEvent(canvas, id, 0, modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
   }

   private static void drag(int x0, int y0, int x1, int y1) throws Exception {
      drag(x0, y0, x1, y1, InputEvent.BUTTON1_MASK);
   }

   /** A drag with the button and these keys held throughout. */
   private static void drag(int x0, int y0, int x1, int y1, int modifiers) throws Exception {
      mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers);
      mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, modifiers);
      mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers);
      mouse(MouseEvent.MOUSE_RELEASED, x1, y1, modifiers);
      AppletFixture.awaitQueue();
   }

   @Test
   void aDraggedRectangleSelectsTheDocumentsInsideIt() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Simple_Selection_Mode"));
      assertEquals(1, MainFrame.getInstance().getInteractionMode());
      drag(34000, 4000, 60000, 25000);
      assertTrue(AppletUi.waitFor(() -> Arrays.equals(WIND, selectedIds())), Arrays.toString(selectedIds()));
      // The viewer's Selection context lists them.
      assertTrue(AppletUi.waitFor(() -> ((ParentPanel) MainFrame.getProject().getCache().current()).getContextMode() == 5));

      // Navigation Mode: dragging moves nothing into the selection any more.
      AppletUi.clickMenuItem(AppletUi.publisher("Navigation_Mode"));
      assertEquals(0, MainFrame.getInstance().getInteractionMode());
      drag(5000, 7000, 30000, 29000);
      Thread.sleep(500);
      assertArrayEquals(WIND, selectedIds());
   }

   @Test
   void aShiftAltDragAddsToTheSelection() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Simple_Selection_Mode"));
      // Shift and Alt held: the cursor shows "add", and the documents in the rectangle join the
      // (empty) selection.
      drag(34000, 4000, 60000, 25000,
            InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
      assertTrue(AppletUi.waitFor(() -> Arrays.equals(WIND, selectedIds())), Arrays.toString(selectedIds()));
      AppletUi.clickMenuItem(AppletUi.publisher("Navigation_Mode"));
   }

   @Test
   void aClickedOutlineSelectsTheDocumentsInsideIt() throws Exception {
      AppletUi.clickMenuItem(AppletUi.publisher("Free_Selection_Mode"));
      assertEquals(1, MainFrame.getInstance().getInteractionMode());
      // Four corners around the Wind documents, then a click back at the first closes it.
      int[][] corners = {{34000, 4000}, {60000, 4000}, {60000, 25000}, {34000, 25000}, {34000, 4000}};
      for (int[] c : corners) {
         mouse(MouseEvent.MOUSE_PRESSED, c[0], c[1]);
         mouse(MouseEvent.MOUSE_RELEASED, c[0], c[1]);
      }
      AppletFixture.awaitQueue();
      assertTrue(AppletUi.waitFor(() -> Arrays.equals(WIND, selectedIds())), Arrays.toString(selectedIds()));
      AppletUi.clickMenuItem(AppletUi.publisher("Navigation_Mode"));
   }
}
