package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards a button press to the publish setup dialog */
final class ActionForwarder implements ActionListener {

    /** Store a reference to the parent object */
    private PublishSetupDialog owner;

    /** Member object constructor */
    ActionForwarder(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Hands off the call to the parent dialog */
    public final void actionPerformed(ActionEvent publicationSettings) {
        // The event is ignored. Every press runs the same dialog method, whatever the source or
        // command.
        owner.inheritKeyBindings();
    }
}
