package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes features on the list
 */
final class RefreshAction implements ActionListener{
	/**
	 * Remembers the owner.
	 */
	private PublishSetupDialog owner;
	
	/**
	 * Creates the listener.
	 * @param owner A reference to the dialog.
	 */
	RefreshAction(PublishSetupDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Updates the features.
	 * @param ae	The action event.
	 */
	public final void actionPerformed(ActionEvent ae) {
		// Every action refreshes, regardless of the event's source or command. The listener holds
		// no state beyond the dialog.
		PublishSetupDialog.publishSelectedSlices(owner);
	}
}
