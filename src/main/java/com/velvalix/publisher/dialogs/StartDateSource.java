/*
 * Adapts the time-slice dialog to Saveable: saveState returns the current value of its
 * endDateField, cast to Date.
 */
package com.velvalix.publisher.dialogs;

import java.util.Date;

import com.velvalix.shared.model.Saveable;

final class StartDateSource
	implements Saveable
{
	private TimeSliceDialog2 dialog;
	
	StartDateSource(TimeSliceDialog2 adaptee) {
		dialog = adaptee;
	}
	
	public final Object saveState() {
		return (Date)dialog.endDateField.getValue();
	}
}
