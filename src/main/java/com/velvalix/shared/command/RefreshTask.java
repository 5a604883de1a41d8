/*
 * Runnable that calls SearchCommand.pollSearchResults on its command each time it runs.
 */
package com.velvalix.shared.command;

final class RefreshTask implements Runnable {
	private SearchCommand target;

	RefreshTask(SearchCommand command) {
		target = command;
	}

	public final void run() {
		SearchCommand.pollSearchResults(target);
	}
}
