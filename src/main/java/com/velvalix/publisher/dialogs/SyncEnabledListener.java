/*
 * Keeps the decade and annual radio buttons enabled exactly while the auto-slice check box is
 * selected, re-reading it on every action event.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SyncEnabledListener
		implements ActionListener {

	private TimeSliceDialog2 dialog;

	SyncEnabledListener(TimeSliceDialog2 adaptee) {
		dialog = adaptee;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.decadeRadioButton.setEnabled(
				dialog.autoSliceCheckBox.isSelected());
		dialog.annualRadioButton.setEnabled(
				dialog.autoSliceCheckBox.isSelected());
	}
}
