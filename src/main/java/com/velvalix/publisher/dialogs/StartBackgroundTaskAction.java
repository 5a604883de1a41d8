/*
 * Disables the PublishDialog's publish button, then starts a new ShowPanelTask built with this
 * action, whose panel field is package-visible.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartBackgroundTaskAction implements ActionListener {
	final PublishDialog panel;

	StartBackgroundTaskAction(PublishDialog panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		this.panel.publishButton.setEnabled(false);
		ShowPanelTask t = new ShowPanelTask(this);
		t.start();
	}
}
