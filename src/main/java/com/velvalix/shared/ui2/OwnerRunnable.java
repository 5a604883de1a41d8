package com.velvalix.shared.ui2;

/**
 * Performs a SortableTable repaint queued by its repaint override, on the event thread.
 */
final class OwnerRunnable implements Runnable {
    private SortableTable owner;

    OwnerRunnable(SortableTable owner) {
        this.owner = owner;
    }

    public final void run() {
        SortableTable.repaintNow(owner);
    }
}
