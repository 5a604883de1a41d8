/*
 * Runnable that shows the localized Search_Failed text on its search command with progress -1.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;

final class SearchFailedTask implements Runnable {
	private SearchCommand target;

	SearchFailedTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.reportProgress(Messages.getMessages().getString("Search_Failed"), -1);
	}
}
