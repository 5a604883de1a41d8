/*
 * Undoable command that sets a TileViewport's view area, renders and repaints the canvas, and
 * removes itself from the queue unless setPersistent was called.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.Messages;

import java.awt.Rectangle;

/**
 * execute applies the bounds given to the constructor and keeps the previous area in newBounds.
 * unexecute and cancel put the previous area back.
 */
public final class ResizeViewportCommand extends Command {
   private Rectangle oldBounds = null;
   private Rectangle newBounds = null;
   private TileViewport viewport = null;
   private boolean repaintOnRun = true;
   public ResizeViewportCommand(int x, int y, int width, int height, TileViewport viewport) {
      this(new Rectangle(x, y, width, height), viewport);
   }
   public ResizeViewportCommand(Rectangle bounds, TileViewport viewport) {
      this.oldBounds = bounds;
      this.viewport = viewport;
   }
   public final void execute() {
      this.newBounds = this.viewport.getViewArea();
      // When the requested area equals the current one nothing is set or redrawn, but the queue
      // and tracker steps below still run.
      if(!this.newBounds.equals(this.oldBounds)) {
         this.viewport.setViewArea(this.oldBounds);
         MainFrame.getInstance().render();
         MainFrame.getCanvas().repaint();
      }
      // repaintOnRun controls only self-removal from the queue; setPersistent clears it whatever
      // argument is passed and leaves the inherited persistent flag unchanged.
      if(this.repaintOnRun) {
         CommandQueue.getInstance().removeCommand(this);
      }
      if(this.tracker != null) {
         this.tracker.complete();
      }
   }
   /**
    * Relies on execute having stored newBounds; it renders but does not repaint the canvas as
    * execute does.
    */
   public final void unexecute() {
      this.viewport.setViewArea(this.newBounds);
      MainFrame.getInstance().render();
   }
   public final boolean blocks(Command other) {
      return false;
   }
   public final void cancel() {
      this.unexecute();
   }
   public final String getName() {
      return Messages.getMessages().getString("Resize_viewport");
   }
   public final boolean isUndoable() {
      return true;
   }
   public final void setPersistent(boolean persistent) {
      this.repaintOnRun = false;
   }
}
