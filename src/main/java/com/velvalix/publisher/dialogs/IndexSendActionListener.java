/*
 * Action listener that switches the application to interaction mode 0 through a SetModeCommand. It
 * does nothing when the framework is already in mode 0.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.command.SetModeCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IndexSendActionListener implements ActionListener
{
	private DocBrowserTool owner;

	IndexSendActionListener( DocBrowserTool owner )
	{
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e )
	{
		// Skipping the command in mode 0 avoids running a redundant mode change.
		if ( owner.framework.getInteractionMode() != 0 )
		{
			MainFrame.runCommand(new SetModeCommand(0));
		}
	}
}
