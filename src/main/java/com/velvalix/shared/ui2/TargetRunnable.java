package com.velvalix.shared.ui2;

/**
 * Performs a SelectableTable repaint queued by its repaint override, on the event thread.
 */
final class TargetRunnable implements Runnable {
    private SelectableTable target;

    TargetRunnable(SelectableTable target) {
        this.target = target;
    }

    public final void run() {
        SelectableTable.repaintNow(target);
    }
}
