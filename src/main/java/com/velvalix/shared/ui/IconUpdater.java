/*
 * Runnable that sets the target GroupMenuItem's icon to the shared published or unpublished icon,
 * according to its published flag.
 */
package com.velvalix.shared.ui;

final class IconUpdater implements Runnable {
	
	private GroupMenuItem target = null;

	IconUpdater(GroupMenuItem item) {
		target = item;
	}

	public final void run() {
		if (target.published) {
			target.setIcon(GroupMenuItem.publishedIcon);
		}
		else {
			target.setIcon(GroupMenuItem.unpublishedIcon);
		}
	}
}
