/*
 * Every action, whatever its source, tells the find dialog to capture its state.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateActionListener
        implements ActionListener {

    private FindDialog dialog;

    UpdateActionListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.captureState();
    }
}
