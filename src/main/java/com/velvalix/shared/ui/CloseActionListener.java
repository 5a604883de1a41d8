/*
 * An action listener that, on any action event, asks the project from MainFrame.getProject to
 * close its map.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener implements ActionListener
{
	private ExitTool owner;

	CloseActionListener( ExitTool owner )
	{ this.owner = owner; }

	public final void actionPerformed( ActionEvent e )
	{
		MainFrame.getProject().closeMap();
	}
}
