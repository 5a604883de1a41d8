/*
 * Sets the remove-all button of the TimeSliceDialog enabled exactly when its slices collection
 * holds an element.
 */
package com.velvalix.publisher.dialogs;

final class ItemCountEnableRunnable implements Runnable {
	private final TimeSliceDialog tool;

	ItemCountEnableRunnable(TimeSliceDialog owner) {
		this.tool = owner;
	}

	public final void run() {
		this.tool.removeAllButton.setEnabled(this.tool.slices.size() > 0);
	}
}
