/*
 * Runnable that copies the group's enabled flag into the dialog's auto-update checkbox each time
 * it runs.
 */
package com.velvalix.publisher.dialogs;

final class CheckBoxSyncer implements Runnable
{
	private GroupPropertiesDialog owner;

	CheckBoxSyncer( GroupPropertiesDialog owner )
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.autoUpdateBox.setSelected( owner.group.isEnabled() );
	}
}
