/*
 * Runnable that shows the localized Search_cancelled text on its search command with progress -1.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;

final class SearchCancelledTask implements Runnable {
	private SearchCommand target;

	SearchCancelledTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.reportProgress(Messages.getMessages().getString("Search_cancelled"), -1);
	}
}
