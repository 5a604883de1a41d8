/*
 * Forwards any action event to the TimeSliceDialog2 OK button through doClick, so the OK button's
 * listeners run as if it were pressed.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondClickListener implements ActionListener {
	private TimeSliceDialog2 panel;

	SecondClickListener(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.okButton.doClick();
	}
}
