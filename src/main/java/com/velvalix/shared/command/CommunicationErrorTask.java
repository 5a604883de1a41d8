package com.velvalix.shared.command;

import com.velvalix.shared.Messages;

/**
 * Runnable that reports the localized communication error text on its search command with progress
 * -1.
 */
final class CommunicationErrorTask implements Runnable {
	private SearchCommand target;

	CommunicationErrorTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		target.reportProgress(Messages.getMessages().getString("Communication_error"), -1);
	}
}
