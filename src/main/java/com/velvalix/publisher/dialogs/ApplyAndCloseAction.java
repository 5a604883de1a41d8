/*
 * Applies a group properties dialog by running the resulting DocGroup as a GroupDataItem through
 * MainFrame.runCommand, then hides the dialog.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.publisher.command.GroupDataItem;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

final class ApplyAndCloseAction implements ActionListener {
	private GroupPropertiesDialog editor;
	private OpenDocumentTask owner;

	ApplyAndCloseAction(OpenDocumentTask task,GroupPropertiesDialog dialog) {
		this.owner = task;
		this.editor = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		// An entry uid of -1 uses the group from inheritKeyBindings and the two-argument
		// GroupDataItem. Any other uid submits nothing when createGroup returns null, but the
		// dialog is still hidden.
		if (this.owner.entry.getUid() == -1) {
			DocGroup group = this.editor.inheritKeyBindings();
			group.markData(768);
			GroupDataItem createGroup = new GroupDataItem(group,true);
			MainFrame.runCommand(createGroup);
		} else {
			DocGroup group = this.editor.createGroup();
			if (group != null){
				GroupDataItem createGroup = new GroupDataItem(group);
				MainFrame.runCommand(createGroup);
			}
		}
		this.editor.setVisible(false);
	}
}
