/*
 * Hides the given find dialog on each action, leaving it alive so it can be shown again.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideActionListener
        implements ActionListener {

    private FindDialog dialog;

    HideActionListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.setVisible(false);
    }
}
