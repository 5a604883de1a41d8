package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Hides the dialog on a button click */
final class DoubleHideListener implements ActionListener {

    /** Cache reference to the dialog object */
    private GroupPropertiesDialog dialog;

    /** Constructor from scratch */
    DoubleHideListener(GroupDialog parent, GroupPropertiesDialog child) {
        this.dialog = child;
    }

    /** Dismisses the dialog */
    public final void actionPerformed(ActionEvent anEvent) {
        // Hiding an already hidden window has no effect, so after the first call the dialog stays
        // hidden.
        dialog.setVisible(false);
        dialog.setVisible(false);
    }
}
