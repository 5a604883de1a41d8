package com.velvalix.shared.command;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Cancels the running multi-document export when its status dialog is hidden, e.g. by the
 * dialog's Cancel button.
 */
final class ComponentHiddenHandler extends ComponentAdapter {
	private ExportTask task;

	ComponentHiddenHandler(ExportTask task) {
		this.task = task;
	}

	@Override
	public final void componentHidden(ComponentEvent event) {
		synchronized (task) {
			task.cancelled = true;
		}
	}
}
