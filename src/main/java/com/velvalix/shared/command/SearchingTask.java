/*
 * Runnable that shows the localized Searching text on its search command at progress 50.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;

final class SearchingTask implements Runnable {
	private SearchCommand target;

	SearchingTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.reportProgress(Messages.getMessages().getString("Searching..."), 50);
	}
}
