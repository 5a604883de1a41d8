package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes the publish dialog's summary on every action event.
 */
final class PrivateHandlerListener implements ActionListener {
	private PublishDialog panel;

	PrivateHandlerListener(PublishDialog panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		this.panel.updateSummary();
	}
}
