/*
 * Runnable that writes the group's start time into the dialog's modified label. The time is
 * formatted as a short date and short time for the application locale.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;

import java.text.DateFormat;

final class ModifiedDateLabelUpdater implements Runnable
{
	private GroupPropertiesDialog owner;

	ModifiedDateLabelUpdater( GroupPropertiesDialog owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		DateFormat format = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, Application.getLocale() );
		String date = format.format( owner.group.getStartTime() );
		owner.modifiedLabel.setText( date );
	}
}
