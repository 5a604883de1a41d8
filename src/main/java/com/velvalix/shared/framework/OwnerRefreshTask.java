package com.velvalix.shared.framework;

final class OwnerRefreshTask implements Runnable {
	private TileViewport owner;

	OwnerRefreshTask(TileViewport viewportOwner) {
		owner = viewportOwner;
	}

	/**
	 * Lets sortupIfNeeded run anywhere a Runnable is accepted.
	 */
	public final void run() {
		owner.sortupIfNeeded();
	}
}
