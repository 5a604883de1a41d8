/*
 * Turns a click on the viewer menu item into a ShowDocViewerCommand run through MainFrame. The
 * item's check state is read after the click has already toggled it.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.ShowDocViewerCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DocViewerToggleListener implements ActionListener
{
	private DocBrowserTool owner;

	DocViewerToggleListener( DocBrowserTool owner )
	{ this.owner = owner; }

	public final void actionPerformed( ActionEvent e )
	{
		MainFrame.runCommand( new ShowDocViewerCommand( owner.viewerItem.isSelected() ) );
	}
}
