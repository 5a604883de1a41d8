package com.velvalix.shared.command;

import java.awt.Point;
import java.awt.Rectangle;

/**
 *  Pan the visualization
 */
public final class PanCommand extends com.velvalix.shared.command.Command {
    /**
     *  Store objects we will need when running the command
     */
    private com.velvalix.shared.framework.TileViewport viewport = null;

    private Point target = null;

    private Rectangle previousArea = null;

    private boolean completeWhenDone = true;

    private int steps = -1;

    /**
     *  Create a pan command
     *
     *@param  point
     *                Specify the new viewport central point
     *@param  component
     *                The viewport to pan
     */
    public PanCommand(Point point, com.velvalix.shared.framework.TileViewport component) {
        this(point, component, 10);
    }

    private PanCommand(Point point, com.velvalix.shared.framework.TileViewport component, int stepCount) {
        target = new java.awt.Point(point);
        viewport = component;
        steps = 10;
    }

    /**
     *  Do not refresh the viewport or remove the command when the pan completes
     */
    @Override
    public final void setPersistent(boolean persistent) {
        completeWhenDone = false;
    }

    /**
     *  Move the viewport to the target point in several steps
     */
    @Override
    public final void execute() {
        // Saved so unexecute can put back the area shown before the pan.
        this.previousArea = viewport.getViewArea();
        java.awt.Rectangle rectangle = new java.awt.Rectangle(viewport.getViewArea());
        // Clamp the target so the whole view area stays inside 0..65536 on both axes. Example: a
        // width of 1000 with target.x 200 moves target.x to 500.
        if (target.x - rectangle.width / 2 < 0) {
            target.x = rectangle.width / 2;
        }
        if (target.x + rectangle.width / 2 > 65536) {
            target.x = 65536 - rectangle.width / 2;
        }
        if (target.y - rectangle.height / 2 < 0) {
            target.y = rectangle.height / 2;
        }
        if (target.y + rectangle.height / 2 > 65536) {
            target.y = 65536 - rectangle.height / 2;
        }
        // Offset of the top-left corner for each step. Integer division drops the remainder, so a
        // 1005-pixel move over 10 steps gives 100 per step.
        int stepX = (target.x - rectangle.width / 2 - rectangle.x) / steps;
        int stepY = (target.y - rectangle.height / 2 - rectangle.y) / steps;
        // Makes steps - 1 intermediate moves 100 ms apart, about 0.9 s with 10 steps, on the
        // calling thread. An interrupt only ends the current sleep early.
        for (int step = 1; step < steps; step++) {
            rectangle.translate(stepX, stepY);
            viewport.setViewArea(rectangle);
            viewport.repaint();
            try {
                Thread.sleep(100L);
            }
            catch (java.lang.InterruptedException exception) {
            }
        }
        // Snap to the exact clamped target, covering the remainder lost in the step division.
        viewport.setViewArea(new java.awt.Rectangle(target.x - rectangle.width / 2, target.y - rectangle.height / 2, rectangle.width, rectangle.height));
        viewport.repaint();
        // When deferred, the refresh and removal from the pending list are left to the caller.
        if (completeWhenDone) {
            viewport.refresh();
            com.velvalix.shared.command.CommandQueue.getInstance().removeCommand(this);
        }
    }

    /**
     *  Restore the view area that was shown before the pan
     */
    @Override
    public final void unexecute() {
        viewport.setViewArea(previousArea);
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final boolean blocks(com.velvalix.shared.command.Command command) {
        return false;
    }

    @Override
    public final boolean isUndoable() {
        return true;
    }

    /**
     *  Get the string which should appear in menus and messages
     *
     *@return   the display name of the command
     */
    @Override
    public final String getName() {
        return com.velvalix.shared.Messages.getMessages().getString("Pan_Visualization");
    }
}
