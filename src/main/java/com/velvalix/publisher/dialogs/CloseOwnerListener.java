package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards a button press to the publish dialog */
final class CloseOwnerListener implements ActionListener {

    /** The dialog that handles the button press */
    private PublishDialog owner;

    /** Member object constructor */
    CloseOwnerListener(PublishDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Hands the call to the parent dialog */
    public final void actionPerformed(ActionEvent closeListener) {
        // The event is ignored. Every press runs the same owner method.
        owner.inheritKeyBindings();
    }
}
