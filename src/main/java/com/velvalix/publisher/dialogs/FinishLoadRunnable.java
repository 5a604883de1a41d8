/*
 * Runnable that selects the DocBrowserTool's navigation menu item and navigation button, then sets
 * the main canvas cursor back to the default arrow.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.framework.MainFrame;

import java.awt.Cursor;

final class FinishLoadRunnable implements Runnable {
	private DocBrowserTool self;

	FinishLoadRunnable(DocBrowserTool self) {
		this.self = self;
	}

	public final void run() {
		self.navigationModeItem.setSelected(true);
		self.navigationButton.setSelected(true);
		MainFrame.getCanvas().setCursor(Cursor.getPredefinedCursor(
			Cursor.DEFAULT_CURSOR));
	}
}
