/*
 * Hides the export status dialog when the action fires; only the dialog is kept from the
 * constructor arguments.
 */
package com.velvalix.shared.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
	private ExportStatusDialog dialog;

	CloseDialogListener(ExportStatusDialog dialog2, ExportDocumentAction action) {
		dialog = dialog2;
	}

	public final void actionPerformed(ActionEvent event) {
		dialog.setVisible(false);
	}
}
