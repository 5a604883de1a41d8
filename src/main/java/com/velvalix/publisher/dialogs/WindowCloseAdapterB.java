package com.velvalix.publisher.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Notifies the publish dialog when its window is closed */
final class WindowCloseAdapterB extends WindowAdapter {

    /** The dialog that should be notified of close events */
    private PublishDialog owner;

    /** Member object constructor */
    WindowCloseAdapterB(PublishDialog ownerDialog) {
        super();
        this.owner = ownerDialog;
    }

    /** Forwards the close event to the parent dialog */
    @Override
    public final void windowClosed(WindowEvent kind) {
        // windowClosed fires after the window is disposed, not when closing is first requested.
        owner.inheritKeyBindings();
    }
}
