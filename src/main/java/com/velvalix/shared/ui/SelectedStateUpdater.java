/*
 * Runnable that sets the target menu item's selected state from whether its group is active.
 */
package com.velvalix.shared.ui;

final class SelectedStateUpdater implements Runnable {
	
	private GroupMenuItem target= null;

	SelectedStateUpdater(GroupMenuItem item) {
		target = item;
	}

	public final void run() {
		target.setSelected(target.group.isActive());
	}

}
