/*
 * Routes the frame's window-closing event to ExitTool.confirmExit, which decides whether the
 * application exits.
 */
package com.velvalix.shared.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitWindowListener extends WindowAdapter
{
	private ExitTool owner;

	ExitWindowListener( ExitTool owner )
	{ this.owner = owner; }

	public final void windowClosing( WindowEvent e )
	{ owner.confirmExit(); }
}
