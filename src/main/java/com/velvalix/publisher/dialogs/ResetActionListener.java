package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards button presses to the dialog's publishSelectedGroups method */
final class ResetActionListener implements ActionListener {

    /** Reference to the parent object */
    private PublishSetupDialog owner;

    /** Member object constructor */
    ResetActionListener(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Moves the selected unpublished groups to the published list */
    public final void actionPerformed(ActionEvent publicationSettings) {
        // Every press moves the selection through publishSelectedGroups. The event itself is never
        // consulted.
        PublishSetupDialog.publishSelectedGroups(owner);
    }
}
