package com.velvalix.shared.ui2;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;

/**
 * Keeps its own copy of the group so that setSelected can report to it.
 */
public final class RadioButtonModel extends DefaultButtonModel {
    private ButtonGroup syncGroup;

    public RadioButtonModel() {
    }

    @Override
    public final void setGroup(ButtonGroup b) {
        super.setGroup(b);
        this.syncGroup = this.group;
    }

    @Override
    public final void setSelected(boolean b) {
        super.setSelected(b);
        // Until setGroup is called, syncGroup is null and there is no group to report to.
        if (this.syncGroup != null) {
            this.syncGroup.setSelected(this, b);
        }
    }
}
