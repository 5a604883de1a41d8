/*
 * Runnable that copies the group's name into the dialog's name text field.
 */
package com.velvalix.publisher.dialogs;

final class LabelTextUpdater implements Runnable
{
	private GroupPropertiesDialog owner;

	LabelTextUpdater( GroupPropertiesDialog owner )
	{
		this.owner = owner;
	}

	public final void run( )
	{
		owner.nameField.setText( owner.group.getName() );
	}
}
