package com.velvalix.publisher.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Called when the user closes the publish setup dialog */
final class WindowCloseHandler extends WindowAdapter {

    /** The dialog to notify */
    private PublishSetupDialog owner;

    /** Member object constructor */
    WindowCloseHandler(PublishSetupDialog ownerDialog) {
        super();
        this.owner = ownerDialog;
    }

    /** Forwards the close event to the parent dialog */
    @Override
    public final void windowClosed(WindowEvent theEvent) {
        // Fires after the dialog is disposed, not on the first close request.
        owner.inheritKeyBindings();
    }
}
