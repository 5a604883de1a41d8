/*
 * Runnable that shows the waiting-for-query message on its search command at progress 25, below
 * the 50 used by SearchingTask.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;

final class WaitingForQueryTask implements Runnable {
	private SearchCommand target;

	WaitingForQueryTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.reportProgress(Messages.getMessages().getString("Waiting_for_the_search_query_to_be_submitted..."), 25);
	}
}
