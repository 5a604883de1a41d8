package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.command.GroupDataItem;
import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Processes button clicks from the dialog */
final class SaveAndCloseListener implements ActionListener {

    /** So we can hide/show the dialog and access its data */
    private GroupPropertiesDialog dialog;

    /** Member object constructor */
    SaveAndCloseListener(GroupDialog parent, GroupPropertiesDialog child) {
        this.dialog = child;
    }

    /** Processes button clicks from the dialog */
    public final void actionPerformed(ActionEvent anEvent) {
        // A null group sends nothing, but the dialog is still hidden. The group data command
        // always runs before the selection command.
        DocGroup grp;

        // Grab the new group from the related dialog
        if ((grp = dialog.createGroup()) != null) {

            // Send the group to the application
            MainFrame.runCommand(new GroupDataItem(grp));

            // Follow up with a selection command
            MainFrame.runCommand(new GroupSelectCommand(null, false, true));
        }

        // Close the dialog
        dialog.setVisible(false);
    }
}
