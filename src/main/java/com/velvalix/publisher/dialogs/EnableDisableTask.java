package com.velvalix.publisher.dialogs;

/** Deselects the navigation mode item of the parent tool */
final class EnableDisableTask implements Runnable {

    /** The parent tool that holds the item */
    private DocBrowserTool target;

    /** Member object constructor */
    EnableDisableTask(DocBrowserTool parentPanel) {
        target = parentPanel;
    }

    /** Deselects the item */
    public final void run() {
        // Only deselects. This task never selects the item.
        target.navigationModeItem.setSelected(false);
    }
}
