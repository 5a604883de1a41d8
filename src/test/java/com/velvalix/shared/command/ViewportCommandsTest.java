package com.velvalix.shared.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;

import java.awt.Rectangle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Zoom job (overview and thumbnail): a resize of the map view runs through the command queue and
 * Edit > Undo/Redo put the previous view area back and forth; the Undo item names the command.
 */
class ViewportCommandsTest {
   @BeforeAll
   static void startFramework() throws Exception {
      AppletFixture.start();
   }

   @Test
   void aZoomIsUndoneAndRedone() throws InterruptedException {
      CommandQueue queue = MainFrame.getCommands();
      queue.clear();
      TileViewport canvas = MainFrame.getCanvas();
      Rectangle whole = new Rectangle(0, 0, 65536, 65536);
      Rectangle zoomed = new Rectangle(16384, 16384, 32768, 32768);
      canvas.setViewArea(whole);

      queue.submit(new ResizeViewportCommand(zoomed, canvas));
      AppletFixture.awaitQueue();
      assertEquals(zoomed, canvas.getViewArea());
      assertEquals("Resize viewport", queue.peekUndo().getName3());

      queue.undo();
      assertEquals(whole, canvas.getViewArea());
      assertFalse(queue.canUndo());
      queue.redo();
      assertEquals(zoomed, canvas.getViewArea());
   }
}
