package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards button presses to the dialog's initDialog method */
final class ResetActionListener implements ActionListener {

    /** Reference to the parent object */
    private PublishSetupDialog owner;

    /** Member object constructor */
    ResetActionListener(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Call the init method on the parent object */
    public final void actionPerformed(ActionEvent publicationSettings) {
        // Every press reinitialises the dialog through initDialog. The event itself is never
        // consulted.
        owner.initDialog();
    }
}
