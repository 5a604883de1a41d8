package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.command.SelectClumpCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.ParentPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A click on the map asks the server what relates to the document, contour or clump
 * there (ImplicitQuery 133); a double click on a document zooms to it.
 */
class ImplicitQueryTest {
   private static final Rectangle WHOLE_MAP = new Rectangle(0, 0, 65536, 65536);

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
   }

   @BeforeEach
   void wholeMap() throws Exception {
      TileViewport canvas = MainFrame.getCanvas();
      canvas.setViewArea(WHOLE_MAP);
      MainFrame.getInstance().render();
      AppletFixture.awaitQueue();
   }

   /** Clicks the map point (map units) in the canvas, as the mouse does. */
   private static void click(int x, int y, int count) throws Exception {
      TileViewport canvas = MainFrame.getCanvas();
      Rectangle view = canvas.getViewArea();
      // The layers lie inside the canvas's 7-pixel border.
      int px = 7 + (int) ((long) (x - view.x) * (canvas.getWidth() - 14) / view.width);
      int py = 7 + (int) ((long) (y - view.y) * (canvas.getHeight() - 14) / view.height);
      SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
            new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, px, py, count, false, MouseEvent.BUTTON1)));
      // The layers post their command after a short delay, so a double click can replace it.
      Thread.sleep(600);
      AppletFixture.awaitQueue();
   }

   private static ParentPanel current() {
      return (ParentPanel) MainFrame.getProject().getCache().current();
   }

   @Test
   void clickingADocumentQueriesAroundIt() throws Exception {
      // Document 0 stands at 15800,17600.
      click(15800, 17600, 1);
      assertTrue(AppletUi.waitFor(() -> current() != null && current().getContextMode() == 1));
      assertEquals(0, current().getCurrentDoc());
      // The server's answer: the documents related to it.
      assertTrue(AppletUi.waitFor(() -> MainFrame.getProject().getLayout().getPrimaryList().getIds() != null));
      assertTrue(MainFrame.getProject().getLayout().getPrimaryList().getIds().length > 0);
   }

   @Test
   void clickingAContourShowsItsFirstDocument() throws Exception {
      // On the outline of the Solar contour (0), away from any document.
      click(16000, 8000, 1);
      assertTrue(AppletUi.waitFor(() -> current() != null && current().getContextMode() == 2));
      assertTrue(AppletUi.waitFor(() -> current().getCurrentDoc() != -1));
      int shown = current().getCurrentDoc();
      assertTrue(contains(MainFrame.getProject().getLayout().getPrimaryList().getIds(), shown)
            || contains(MainFrame.getProject().getLayout().getSecondaryList().getIds(), shown));
      // The contour command has finished: a click on a document outside the contour (1, at
      // 46200,15400) is not held up behind it.
      click(46200, 15400, 1);
      assertTrue(AppletUi.waitFor(() -> current().getContextMode() == 1 && current().getCurrentDoc() == 1));
   }

   @Test
   void aClumpOfDocumentsIsQueriedTogether() throws Exception {
      List<Object> clump = new ArrayList<>();
      clump.add(MainFrame.getProject().getRenderer().getLabel(0));
      clump.add(MainFrame.getProject().getRenderer().getLabel(8));
      MainFrame.runCommand(new SelectClumpCommand(new ArrayList<>(clump)));
      AppletFixture.awaitQueue();
      assertTrue(AppletUi.waitFor(() -> current() != null && current().getContextMode() == 4));
      assertEquals(0, current().getCurrentDoc());
      assertTrue(AppletUi.waitFor(() -> MainFrame.getProject().getLayout().getPrimaryList().getIds() != null));
   }

   @Test
   void doubleClickingADocumentZoomsToItsDisclosureLevel() throws Exception {
      MainFrame.getCanvas().setViewArea(new Rectangle(8000, 10000, 16384, 16384));
      // Document 0 is disclosed at the widest level (disclosure below 31): the whole map.
      assertTrue(MainFrame.getProject().getRenderer().getLabel(0).getDisclosure() < 31);
      click(15800, 17600, 2);
      assertEquals(WHOLE_MAP, MainFrame.getCanvas().getViewArea());
   }

   private static boolean contains(int[] ids, int id) {
      if (ids != null) {
         for (int i : ids) {
            if (i == id) {
               return true;
            }
         }
      }
      return false;
   }
}
