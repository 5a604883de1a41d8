/*
 * Runnable that starts a search with the buffer's text as it stands when run, not when
 * constructed.
 */
package com.velvalix.shared.command;

final class TextUpdateTask implements Runnable {
	private StringBuffer text;
	private SearchCommand target;

	TextUpdateTask(SearchCommand command, StringBuffer buffer) {
		target = command;
		text = buffer;
	}

	public final void run() {
		target.startSearch(text.toString());
	}
}
