package com.velvalix.publisher.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Notifies the publish dialog whenever a list selection changes */
final class SelectionRefreshA implements ListSelectionListener {

    /** The dialog to notify when selection changes */
    private PublishSetupDialog owner;

    /** Member object constructor */
    SelectionRefreshA(PublishSetupDialog publishDialog) {
        owner = publishDialog;
    }

    /** Pass the notification along to the publish dialog */
    public final void valueChanged(ListSelectionEvent resetEvent) {
        // Runs on every selection event, including adjusting ones, since getValueIsAdjusting is
        // not checked.
        owner.updateGroupButtons();
    }
}
