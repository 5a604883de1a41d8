package com.velvalix.shared.ui;

import javax.swing.JMenuItem;

import com.velvalix.shared.model.Visualization;

final class FindUpdateTask implements Runnable {

	private JMenuItem findItem;
	private Visualization visualization;

	FindUpdateTask(JMenuItem findItem, Visualization visualization) {
		this.findItem = findItem;
		this.visualization = visualization;
	}

	/**
	 * Queued via invokeLater: Find is enabled when the view, as it is now, has a text in
	 * interactive mode.
	 */
	public final void run() {
		findItem.setEnabled(visualization.getListener() != null && visualization.isInteractive());
	}
}
