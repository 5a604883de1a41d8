package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.command.GroupDataItem;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Applies the edited group and closes the dialog */
final class ApplyAndCloseListener implements ActionListener {

    /** Need a reference to the dialog so we can grab the edited group */
    private GroupPropertiesDialog dialog;

    /** Store reference to the parent objects for later use */
    ApplyAndCloseListener(GroupDialog parent, GroupPropertiesDialog child) {
        this.dialog = child;
    }

    /** Updates the group based on changes in the dialog, then closes it */
    public final void actionPerformed(ActionEvent cancelEvent) {
        // The group is used without a null check, so the dialog must return one. It is flagged,
        // sent with true, then the dialog hides.
        DocGroup grp;

        // Get the edited group from the dialog
        grp = dialog.inheritKeyBindings();

        // Flag the group as changed
        grp.markData(768);

        // Send the updated group and hide the dialog
        MainFrame.runCommand(new GroupDataItem(grp, true));
        dialog.setVisible(false);
    }
}
