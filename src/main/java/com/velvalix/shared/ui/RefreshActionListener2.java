/*
 * Asks the find dialog to capture its state on every action, with no check of the event.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener2
        implements ActionListener {

    private FindDialog dialog;

    RefreshActionListener2(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.captureState();
    }
}
