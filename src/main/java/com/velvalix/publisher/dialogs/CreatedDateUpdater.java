package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;

import java.text.DateFormat;

/**
 * Updates the creation date text.
 * 
 *  
 */
final class CreatedDateUpdater implements Runnable {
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
	CreatedDateUpdater(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	/**
	 * Update the creation date.
	 */
	@Override
	public final void run() {
		// The date is short and the time medium. Unlike the group dialog's short/short format,
		// this normally includes seconds.
		DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM,
			Application.getLocale());
		String lbl = df.format(panel.timeSlice.getCreateDate());
		panel.createdLabel.setText(lbl);
	}
}
