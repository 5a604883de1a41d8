package com.velvalix.shared.ui;

/**
 * Shows the document store's current progress, 0.0 to 1.0, on the tool's 0 to 100 bar.
 */
final class SliderUpdateTask implements Runnable {

    private ProgressTool owner;

    SliderUpdateTask(ProgressTool owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.progress.setValue((int) (owner.progressSource.getCurrentLevel() * 100));
    }
}
