package com.velvalix.publisher.dialogs;

/**
 * Our value setter.
 * 
 *  
 */
final class ModifiedDateFieldUpdater implements Runnable {
	/**
	 * Parent.
	 */
	private TimeSliceDialog2 panel;

	/**
	 * Constructor.
	 * 
	 * @param panel
	 *            Our dialog.
	 */
	ModifiedDateFieldUpdater(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	/**
	 * Set the value.
	 */
	@Override
	public final void run() {
		// Writes the end date into the end date field.
		panel.endDateField.setValue(panel.timeSlice.getEndTime());
	}
}
