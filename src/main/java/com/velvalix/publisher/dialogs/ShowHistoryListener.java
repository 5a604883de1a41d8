package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listens for button clicks and shows the contents preview */
final class ShowHistoryListener implements ActionListener {

    /** The dialog that holds the preview dialog */
    private PublishSetupDialog owner;

    /** Member object constructor */
    ShowHistoryListener(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Responds to the button push event by showing the preview */
    public final void actionPerformed(ActionEvent cancelListener) {

        // Create the preview dialog on first use
        if (owner.pendingAction == null) {
            // Created once, then reused by every later click.
            owner.pendingAction = new PreviewDialog(owner.appFrame);
        }

        // Then place it over this one and show it
        owner.pendingAction.centerOn(owner);
        // showPreview asserts that the session is non-null and ready.
        owner.pendingAction.showPreview(owner.publishSession);
        owner.repaint();
    }
}
