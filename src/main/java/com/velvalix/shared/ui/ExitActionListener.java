/*
 * Sends the Exit menu item to ExitTool.confirmExit, the same path ExitWindowListener uses.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitActionListener implements ActionListener
{
	private ExitTool owner;

	ExitActionListener( ExitTool owner )
	{ this.owner = owner; }

	public final void actionPerformed( ActionEvent e )
	{ owner.confirmExit(); }
}
