package com.velvalix.shared.ui;

/**
 * Moves the thumbnail tool's zoom slider to the given value.
 */
final class SetValueTask implements Runnable {

    private ThumbNailTool owner;
    private int value;

    SetValueTask(ThumbNailTool owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    public final void run() {
        owner.zoomSlider.setValue(value);
    }
}
