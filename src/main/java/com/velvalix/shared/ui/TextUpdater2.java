/*
 * Runnable that copies the label's stored label string into its displayed text when run.
 */
package com.velvalix.shared.ui;

final class TextUpdater2 implements Runnable {
    private IconLabel item;

    TextUpdater2(IconLabel item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.setText(item.label);
    }
}
