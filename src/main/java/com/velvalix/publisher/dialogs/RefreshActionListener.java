/*
 * Action listener that opens the publish setup dialog through the owning tool's showSetupDialog
 * each time its action fires.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener
{
	private PublishSetupTool owner;

	RefreshActionListener( PublishSetupTool owner )
	{
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e )
	{
		owner.showSetupDialog();
	}
}
