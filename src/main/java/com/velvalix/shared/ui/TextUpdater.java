/*
 * Runnable that copies the target GroupMenuItem's label field into its displayed text.
 */
package com.velvalix.shared.ui;

final class TextUpdater implements Runnable {
	
	private GroupMenuItem target = null;

	TextUpdater(GroupMenuItem item) {
		target = item;
	}

	public final void run() {
		target.setText(target.label);
	}
}
