/*
 * Disposes the TimeSliceDialog2 given at construction when fired; the TimeSliceDialog argument is
 * not kept.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogAction implements ActionListener {
	private TimeSliceDialog2 dialog;

    CloseDialogAction(TimeSliceDialog owner, TimeSliceDialog2 dialog2) {
		this.dialog = dialog2;
	}

	public final void actionPerformed(ActionEvent ae) {
		this.dialog.dispose();
	}
}
