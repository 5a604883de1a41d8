package com.velvalix.publisher.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Notifies the publish dialog when a list selection changes */
final class SelectionRefreshB implements ListSelectionListener {

    /** The dialog to notify on selection change */
    private PublishSetupDialog owner;

    /** Member object constructor */
    SelectionRefreshB(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Pass selection events along to the parent dialog */
    public final void valueChanged(ListSelectionEvent setupEvent) {
        // Each selection event, adjusting or final, refreshes the group buttons. The event
        // contents are not used.
        owner.updateGroupButtons();
    }
}
