/*
 * Calls save on the owning snapshot tool whenever the action fires, without checking the event or
 * the tool's state.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAction implements ActionListener {
    private SnapshotTool owner;

    RefreshAction(SnapshotTool owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.save();
    }
}
