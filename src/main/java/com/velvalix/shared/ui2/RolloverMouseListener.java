/*
 * Mouse listener that turns on a JButton's rollover on entry unless the button is selected, and
 * clears it on exit; other sources are ignored.
 */
package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

final class RolloverMouseListener extends MouseAdapter
{
	/**
	 * The argument is not kept.
	 */
	RolloverMouseListener(FlatToggleButton ui)
	{
	}

	public final void mouseEntered(MouseEvent event)
	{
		final Object source;
		if ((source = event.getSource()) instanceof JButton)
		{
			final JButton button;
			// only unselected buttons show the rollover state
			if (!(button = (JButton)source).getModel().isSelected())
				button.getModel().setRollover(true);
		}
	}

	public final void mouseExited(MouseEvent event)
	{
		final Object source;
		if ((source = event.getSource()) instanceof JButton)
			((JButton)source).getModel().setRollover(false);
	}

}
