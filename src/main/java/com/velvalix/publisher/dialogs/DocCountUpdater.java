package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;

import java.text.MessageFormat;

/**
 * Set the number of documents text.
 * 
 *  
 */
final class DocCountUpdater implements Runnable {
	/**
	 * Our dialog.
	 */
	private TimeSliceDialog2 panel;

	/**
	 * Constructor.
	 * 
	 * @param panel
	 *            Our Dialog.
	 */
	DocCountUpdater(TimeSliceDialog2 panel) {
		this.panel = panel;
	}

	/**
	 * Update the documents count.
	 */
	@Override
	public final void run() {
		// Uses the same "n_Documents" pattern as the group dialog, with the count as argument {0}.
		panel.documentCountLabel.setText(MessageFormat.format(Messages
			.getMessages().getString("n_Documents"), new Object[] { Integer
			.valueOf(panel.timeSlice.getNumDocs()) }));
	}
}
