/*
 * Deselects both selection-mode menu items of the SelectionTool; the two toggle buttons keep their
 * state.
 */
package com.velvalix.publisher.dialogs;

final class SelectionModeClearer implements Runnable {
	private SelectionTool tool;

	SelectionModeClearer(SelectionTool tool2) {
		this.tool = tool2;
	}

	public final void run() {
		this.tool.simpleMenuItem.setSelected(false);
		this.tool.freeMenuItem.setSelected(false);
	}
}
