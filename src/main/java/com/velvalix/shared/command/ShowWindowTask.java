/*
 * Runnable that packs the search command's dialog to its preferred size before showing it.
 */
package com.velvalix.shared.command;

final class ShowWindowTask implements Runnable {
	private SearchCommand target;

	ShowWindowTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.dialog.pack();
		target.dialog.setVisible(true);
	}
}
