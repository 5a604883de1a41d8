/*
 * Enables the owning TimeSliceDialog's remove-all button only while its slices collection is
 * non-empty.
 */
package com.velvalix.publisher.dialogs;

final class ItemCountEnableJob implements Runnable {
	private final TimeSliceDialog tool;

	ItemCountEnableJob(TimeSliceDialog owner) {
		this.tool = owner;
	}

	public final void run() {
		this.tool.removeAllButton.setEnabled(this.tool.slices.size() > 0);
	}
}
