/*
 * Keeps the TimeSliceDialog's remove-all button enabled when slices has entries and disabled when
 * slices is empty.
 */
package com.velvalix.publisher.dialogs;

final class ItemCountEnableTask implements Runnable {
	private final TimeSliceDialog tool;

	ItemCountEnableTask(TimeSliceDialog owner) {
		this.tool = owner;
	}

	public final void run() {
		this.tool.removeAllButton.setEnabled(this.tool.slices.size() > 0);
	}
}
