package com.velvalix.shared.framework;

final class OwnerRefreshTask implements Runnable {
	private TileViewport owner;

	OwnerRefreshTask(TileViewport viewportOwner) {
		owner = viewportOwner;
	}

	/**
	 * Lets the inherited repaint run anywhere a Runnable is accepted.
	 */
	public final void run() {
		TileViewport.repaintOnEventThread(owner);
	}
}
