/*
 * Writes the slice being displayed into the owning TimeSliceDialog's status label. The text is the
 * message prefix, then the slice label, then its start and end times in parentheses, each
 * formatted in the short date style of the application's locale.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.model.TimeSlice;

import java.text.DateFormat;

final class TimeSliceLabelUpdater implements Runnable {
	private final TimeSliceDialog tool;
	private TimeSlice timeSlice;

	TimeSliceLabelUpdater(TimeSliceDialog owner, TimeSlice timeSlice) {
		this.tool = owner;
		this.timeSlice = timeSlice;
	}

	public final void run() {
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT,
				Application.getLocale());
		this.tool.statusLabel
				.setText(Messages.getMessages().getString("Currently_Displaying:_") //$NON-NLS-1$
						+ this.timeSlice.getLabel() + "(" //$NON-NLS-1$
						+ format.format(this.timeSlice.getStartTime()) + " - " //$NON-NLS-1$
						+ format.format(this.timeSlice.getEndTime()) + ")"); //$NON-NLS-1$
	}
}
