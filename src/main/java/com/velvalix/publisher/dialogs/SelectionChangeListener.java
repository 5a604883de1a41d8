package com.velvalix.publisher.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Updates the buttons when the list selection changes
 */
final class SelectionChangeListener implements ListSelectionListener {
	/**
	 * Remembers the owner.
	 */
	private PublishSetupDialog owner;
	
	/**
	 * Creates the listener.
	 * @param owner	The dialog.
	 */
	SelectionChangeListener(PublishSetupDialog owner) {
		// This runs for every selection event, including intermediate ones, since
		// getValueIsAdjusting is never checked.
		this.owner = owner;
	}
	
	/**
	 * Changes button states.
	 * @param lse	The list change event.
	 */
	public final void valueChanged(ListSelectionEvent lse) {
		/* UPDATE */
		owner.updateSliceButtons();
	}
}
