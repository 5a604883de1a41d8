package com.velvalix.shared.ui2;

/**
 * Hides a ProgressDialog on the event thread once its item reports completion.
 */
final class HideDialogTask implements Runnable {
    private ProgressDialog owner;

    HideDialogTask(ProgressDialog owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.setVisible(false);
    }
}
