package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Dismisses a dialog on a button click */
final class HideDialogListener implements ActionListener {

    /** Cache reference to the dialog object */
    private GroupPropertiesDialog dialog;

    /** Constructor from scratch */
    HideDialogListener(GroupDialog parent, GroupPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    /** Dismisses the dialog */
    public final void actionPerformed(ActionEvent anEvent) {
        // Only hides the dialog. Nothing is applied or sent to the application.
        dialog.setVisible(false);
    }
}
