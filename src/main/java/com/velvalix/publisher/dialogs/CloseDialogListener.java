/*
 * Hides the given load-status dialog whenever an action fires; the dialog object itself is kept
 * for later display.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {

	private LoadStatusDialog dialog;

	CloseDialogListener(LoadStatusDialog dialog, PublishSetupDialog owner) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.setVisible(false);
	}
}
