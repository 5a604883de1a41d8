/*
 * Closes the group properties dialog without applying it. When the task's entry has a uid other
 * than -1, it first runs a SelectGroupCommand for that entry; a -1 entry only hides the dialog.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SelectGroupCommand;
import com.velvalix.shared.framework.MainFrame;

final class CloseWithRevertAction implements ActionListener {
	private GroupPropertiesDialog editor;
	private OpenDocumentTask owner;

	CloseWithRevertAction(OpenDocumentTask task, GroupPropertiesDialog dialog) {
		this.owner = task;
		this.editor = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
        if (owner.entry.getUid() != -1) {
			Command select = new SelectGroupCommand(owner.entry);
            MainFrame.runCommand(select);
        }
		this.editor.setVisible(false);
	}
}
