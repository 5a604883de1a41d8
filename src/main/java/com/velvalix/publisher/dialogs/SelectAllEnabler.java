package com.velvalix.publisher.dialogs;

/** Turns on the SELECT ALL checkbox */
final class SelectAllEnabler implements Runnable {

    /** The object that holds the check box */
    private SelectionSyncRunnable target;

    /** Member object constructor */
    SelectAllEnabler(SelectionSyncRunnable narrowLabel) {
        target = narrowLabel;
    }

    /** Selects the SELECT ALL check box */
    public final void run() {
        // Only ever selects the box. Nothing here clears it, whatever its prior state.
        target.owner.toolbarButton.setSelected(true);
    }
}
