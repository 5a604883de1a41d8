/*
 * Runnable that writes the group's end time into the dialog's created label. The time is formatted
 * as a short date and short time for the application locale.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;

import java.text.DateFormat;

final class DateTimeLabelUpdater implements Runnable
{
	private GroupPropertiesDialog owner;

	DateTimeLabelUpdater( GroupPropertiesDialog owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		DateFormat format = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, Application.getLocale() );
		String date = format.format( owner.group.getEndTime() );
		owner.createdLabel.setText( date );
	}
}
