package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;

import java.text.DateFormat;

/**
 * Updates the modification date text.
 * 
 *  
 */
final class ModifiedDateUpdater implements Runnable {
	/**
	 * The dialog.
	 */
	private TimeSliceDialog2 panel;

	/**
	 * Constructor
	 * 
	 * @param panel
	 *            Our dialog.
	 */
	ModifiedDateUpdater(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	/**
	 * Update the modification date.
	 */
	@Override
	public final void run() {
		// This uses the same format as CreatedDateUpdater, so both dates display alike.
		DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM,
			Application.getLocale());
		String lbl = df.format(panel.timeSlice.getModDate());
		panel.modifiedLabel.setText(lbl);
	}
}
