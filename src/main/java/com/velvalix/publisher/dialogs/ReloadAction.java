package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for an action to reload
 */
final class ReloadAction implements ActionListener {
	/**
	 * Remembers the owner.
	 */
	private PublishSetupDialog owner;
	
	/**
	 * Creates the listener.
	 * @param dialog	The dialog.
	 */
	ReloadAction(PublishSetupDialog dialog) {
		this.owner = dialog;
	}

	/**
	 * Starts the reloading process
	 * @param ae	The action.
	 */
	public final void actionPerformed(ActionEvent ae) {
		// Every action triggers a reload, without checking the event's source or command.
		PublishSetupDialog.unpublishSelectedSlices(owner);
	}
}
