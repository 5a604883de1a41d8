package com.velvalix.publisher.dialogs;

/**
 * Sets the text of the text field for the name of the TimeSlice to the
 * associated value.
 * 
 *  
 */
final class NameTextUpdater implements Runnable {
	/**
	 * Our Dialog.
	 */
	private TimeSliceDialog2 panel;

	/**
	 * Constructor.
	 * 
	 * @param panel
	 *            The TimeSlice properties dialog
	 */
	NameTextUpdater(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	/**
	 * Set the new name.
	 */
	@Override
	public final void run() {
		// This must run on the event thread, because it writes the Swing text field.
		panel.nameField.setText(panel.timeSlice.getLabel());
	}
}
