/*
 * Each action makes the find dialog capture its state; the event itself is not read.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener
        implements ActionListener {

    private FindDialog dialog;

    ReloadActionListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.captureState();
    }
}
