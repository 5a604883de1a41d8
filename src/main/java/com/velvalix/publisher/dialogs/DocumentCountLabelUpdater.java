/*
 * Runnable that fills the dialog's size label with the localized n_Documents pattern and the
 * group's document count.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;

import java.text.MessageFormat;

final class DocumentCountLabelUpdater implements Runnable
{
	private GroupPropertiesDialog owner;

	DocumentCountLabelUpdater( GroupPropertiesDialog owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		String str = Messages.getMessages().getString( "n_Documents" );
		// MessageFormat puts the boxed count into the pattern's placeholder, so 12 documents gives
		// the pattern text with 12 in place.
		owner.sizeLabel.setText( MessageFormat.format( str, new Integer( owner.group.getNumDocs() ) ) );
	}
}
