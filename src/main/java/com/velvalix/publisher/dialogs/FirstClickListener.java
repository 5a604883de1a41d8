/*
 * Forwards any action event to the TimeSliceDialog2 OK button by calling doClick, so the OK
 * button's listeners run.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstClickListener implements ActionListener {
	private TimeSliceDialog2 panel;

	FirstClickListener(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.okButton.doClick();
	}
}
