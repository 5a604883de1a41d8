/*
 * Mirrors a component's visibility in the group tool's toolbar button and toolbar check box: shown
 * selects both, hidden deselects both.
 */
package com.velvalix.shared.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ComponentVisibilityAdapter extends ComponentAdapter {

    private GroupTool groupTool;

    ComponentVisibilityAdapter(GroupTool grouptool) {
        super();
        groupTool = grouptool;
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
        // Both controls change on each event, so after any show or hide they match each other.
        groupTool.toolbarButton.setSelected(false);
        groupTool.toolbarCheckBox.setSelected(false);
    }

    @Override
    public final void componentShown(ComponentEvent event) {
        groupTool.toolbarButton.setSelected(true);
        groupTool.toolbarCheckBox.setSelected(true);
    }
}
