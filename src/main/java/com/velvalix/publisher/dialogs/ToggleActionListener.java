package com.velvalix.publisher.dialogs;

import com.velvalix.shared.command.ShowDocViewerCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleActionListener implements ActionListener
{
	private DocBrowserTool owner;

	ToggleActionListener( DocBrowserTool owner )
	{
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e )
	{
		// Passes the inverse of the viewer menu toggle's selection, which follows the viewer's
		// visibility, to the command, which does the switching.
		MainFrame.runCommand(new ShowDocViewerCommand(!owner.getMenuItem().isSelected()));
	}
}
