package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the publish setup from the publish dialog, which then refreshes its summary.
 */
final class PrivateHandlerListener implements ActionListener {
	private PublishDialog panel;

	PrivateHandlerListener(PublishDialog panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		this.panel.openSetup();
	}
}
