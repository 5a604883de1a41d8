package com.velvalix.shared.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Move and resize both save the dialog's bounds under the key the constructor restores from.
 */
final class ToolPositionListener extends ComponentAdapter {
    private final GroupDialog owner;

    ToolPositionListener(GroupDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
        owner.saveBounds("GROUP_TOOL_POS");
    }

    @Override
    public final void componentResized(ComponentEvent event) {
        owner.saveBounds("GROUP_TOOL_POS");
    }
}
