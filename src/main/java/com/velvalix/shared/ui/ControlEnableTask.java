package com.velvalix.shared.ui;

/**
 * Enables the zoom slider and both zoom buttons of a thumbnail tool.
 */
final class ControlEnableTask implements Runnable {

    private ThumbNailTool owner;

    ControlEnableTask(ThumbNailTool owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.zoomSlider.setEnabled(true);
        owner.zoomMaxButton.setEnabled(true);
        owner.zoomBaseButton.setEnabled(true);
    }
}
