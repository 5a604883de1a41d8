package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Centres the viewport on a document and zooms to the level at which the document is disclosed.
 * Undo restores the previous view area.
 */
public final class ZoomToDocCommand extends Command {
   private Document document;
   private TileViewport viewport;
   private Rectangle previousArea = null;
   public ZoomToDocCommand(Document document, TileViewport viewport) {
      Asserts.assertWithMessage(document != null && viewport != null, null);
      this.document = document;
      this.viewport = viewport;
   }
   public final void execute() {
      this.previousArea = this.viewport.getViewArea();
      // 31 is the widest zoom level a viewport has.
      int size = (int)Math.sqrt((double)Visualization.disclosureToArea(Math.max(31, this.document.getDisclosure())));
      Point location = this.document.getLocation();
      this.viewport.setViewArea(new Rectangle(location.x - size / 2, location.y - size / 2, size, size));
      MainFrame.getInstance().render();
      MainFrame.getCanvas().repaint();
      CommandQueue.getInstance().removeCommand(this);
      if(this.tracker != null) {
         this.tracker.complete();
      }
   }
   public final void unexecute() {
      this.viewport.setViewArea(this.previousArea);
      MainFrame.getInstance().render();
   }
   public final void cancel() {
   }
   public final boolean blocks(Command other) {
      return false;
   }
   public final String getName() {
      return Messages.getMessages().getString("Resize_viewport");
   }
   public final boolean isUndoable() {
      return true;
   }
}
