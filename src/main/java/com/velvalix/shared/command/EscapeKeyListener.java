package com.velvalix.shared.command;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * add a listener to press the cancel button of the enclosing obect when the
 * escape button is hit
 */
final class EscapeKeyListener extends KeyAdapter {
	private ExplicitQueryCommand dialog;

	/**
	 * create a new EscapeKeyListener that will cancel the given dialog upon
	 * each escape key press.
	 *
	 * @param q the dialog to close when escape is hit.
	 */
	EscapeKeyListener(ExplicitQueryCommand q) {
		super();
		dialog = q;
	}

	/**
	 * close the dialog if the escape key is hit
	 */
	@Override
	public final void keyPressed(KeyEvent e) {
		// Only Escape reacts. Every press calls cancel, so cancel can run more than once.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			/* close up shop */
			dialog.cancel();
		}
	}
}
