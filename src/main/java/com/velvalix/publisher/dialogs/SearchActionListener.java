package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Runs the dialog's update action when the button is pressed */
final class SearchActionListener implements ActionListener {

    /** The dialog that performs the update */
    private PublishSetupDialog owner;

    /** Member object constructor */
    SearchActionListener(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Performs the update operation */
    public final void actionPerformed(ActionEvent insertEvent) {
        // Each press calls unpublishSelectedGroups on the dialog. Nothing from the event is used.
        PublishSetupDialog.unpublishSelectedGroups(owner);
    }
}
