/*
 * Runnable that refreshes the source reached through the owning RowMapping's owner.
 */
package com.velvalix.shared.ui;

final class ViewerRefreshTask implements Runnable {

	private RowMapping owner = null;

	ViewerRefreshTask(RowMapping owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.owner.source.refresh();
	}

}
