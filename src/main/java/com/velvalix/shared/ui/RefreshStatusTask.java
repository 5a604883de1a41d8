package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;

/**
 * Ends the "Changing group selection..." state: the counts and buttons are rebuilt and the status
 * line tells whether any group is still selected.
 */
final class RefreshStatusTask implements Runnable {
    private GroupDialog owner;

    RefreshStatusTask(GroupDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.inheritKeyBindings();
        if (owner.enabledCount == 0) {
            owner.statusLabel.setText(Messages.getMessages().getString("No_groups_selected."));
        } else {
            owner.statusLabel.setText(Messages.getMessages().getString("Group_selection_complete."));
        }
    }
}
