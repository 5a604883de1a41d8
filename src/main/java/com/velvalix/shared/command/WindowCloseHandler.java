package com.velvalix.shared.command;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cancels the running multi-document export when the user closes its status dialog.
 */
final class WindowCloseHandler extends WindowAdapter {
	private ExportTask task;

	WindowCloseHandler(ExportTask task) {
		this.task = task;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		// The export loop checks the flag under the task's lock before each document.
		synchronized (task) {
			task.cancelled = true;
		}
	}
}
