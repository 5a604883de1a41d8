/*
 * Runnable that reports the timeout with progress -1 first, and then cancels its search command.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;

final class SearchTimeoutTask implements Runnable {
	private SearchCommand target;

	SearchTimeoutTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.reportProgress(Messages.getMessages().getString("Search_timed_out"), -1);
		target.cancel();
	}
}
