package com.velvalix.publisher.dialogs;

/**
 * Publishes the map off the event thread, then enables the Publish button again for the next use
 * of the dialog.
 */
final class ShowPanelTask extends Thread {
	private StartBackgroundTaskAction owner;

	ShowPanelTask(StartBackgroundTaskAction owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.panel.publish();
		this.owner.panel.publishButton.setEnabled(true);
	}
}
