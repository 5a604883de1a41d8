/*
 * Runnable that stores a button and a selected flag and calls setSelected only when run, so the
 * change can be queued for later.
 */
package com.velvalix.shared.ui2;

import javax.swing.AbstractButton;

final class SetSelectedTask implements Runnable {
    private AbstractButton button;
    private boolean selected;

    SetSelectedTask(AbstractButton button, boolean selected) {
        this.button = button;
        this.selected = selected;
    }

    public final void run() {
        button.setSelected(selected);
    }
}
