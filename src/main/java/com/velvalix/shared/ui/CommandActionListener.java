/*
 * An action listener that forwards every action event to its FindDialog owner's captureState and
 * ignores the event's contents.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandActionListener implements ActionListener
{
	private FindDialog owner;

	CommandActionListener( FindDialog owner )
	{ this.owner = owner; }

	public final void actionPerformed( ActionEvent e )
	{
		owner.captureState();
	}
}
