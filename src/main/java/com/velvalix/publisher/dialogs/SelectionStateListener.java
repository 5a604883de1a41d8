package com.velvalix.publisher.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Notifies the publish dialog when a table selection changes */
final class SelectionStateListener implements ListSelectionListener {

    /** The parent dialog that we'll need to notify when selection changes */
    private PublishSetupDialog owner;

    /** Member object constructor */
    SelectionStateListener(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Updates the state of the buttons after the table selection changes */
    public final void valueChanged(ListSelectionEvent fundamentalChars) {
        // Refreshes the slice buttons on every selection change, including intermediate adjusting
        // events during a mouse drag.
        owner.updateSliceButtons();
    }
}
