package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Handles closing the dialog */
final class CloseActionListener implements ActionListener {

    /** So we can tell the parent to close */
    private PublishSetupDialog owner;

    /** Member object constructor */
    CloseActionListener(PublishSetupDialog ownerDialog) {
        owner = ownerDialog;
    }

    /** Just calls the saveSettings method on the parent dialog */
    public final void actionPerformed(ActionEvent member) {
        PublishSetupDialog.saveSettings(owner);
    }
}
