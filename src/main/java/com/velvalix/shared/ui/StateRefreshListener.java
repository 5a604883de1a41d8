/*
 * Captures the find dialog's state on each change event, except while the dialog's selecting flag
 * is set, so changes made during selection are ignored.
 */
package com.velvalix.shared.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StateRefreshListener
        implements ChangeListener {

    private FindDialog dialog;

    StateRefreshListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void stateChanged(ChangeEvent event) {
        if (!dialog.selecting) {
            dialog.captureState();
        }
    }
}
