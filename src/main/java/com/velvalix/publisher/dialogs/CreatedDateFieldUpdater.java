package com.velvalix.publisher.dialogs;

/**
 * Our value setter.
 * 
 *  
 */
final class CreatedDateFieldUpdater implements Runnable {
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
	CreatedDateFieldUpdater(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	/**
	 * Set the value.
	 */
	@Override
	public final void run() {
		// Writes the start date into the start date field.
		panel.startDateField.setValue(panel.timeSlice.getStartTime());
	}
}
