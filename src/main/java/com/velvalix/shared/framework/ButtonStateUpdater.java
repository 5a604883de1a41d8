/*
 * Runnable that enables the owner's back button when its session can undo, and the forward button
 * when it can redo.
 */
package com.velvalix.shared.framework;

final class ButtonStateUpdater implements Runnable {
	private NavigationBar owner;

	ButtonStateUpdater(NavigationBar navigation) {
		owner = navigation;
	}

	public final void run() {
		owner.backButton.setEnabled(owner.session.canUndo());
		owner.forwardButton.setEnabled(owner.session.canRedo());
	}
}
