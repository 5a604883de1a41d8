/*
 * Runnable that sets the label's selected state from whether its item is flagged, read at the
 * moment it runs.
 */
package com.velvalix.shared.ui;

final class SelectedStateUpdater2 implements Runnable {
    private IconLabel item;

    SelectedStateUpdater2(IconLabel item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.setSelected(item.item.isFlagged());
    }
}
