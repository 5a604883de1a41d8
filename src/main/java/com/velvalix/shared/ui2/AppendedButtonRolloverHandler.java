package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Rollover for the appended buttons of a ToolBarPanel, which belong to no group. One instance
 * serves every appended button of the panel.
 */
final class AppendedButtonRolloverHandler extends MouseAdapter
{
	private ToolBarPanel owner;

	AppendedButtonRolloverHandler(ToolBarPanel owner)
	{
		this.owner = owner;
	}

	public final void mouseEntered(MouseEvent event)
	{
		final AbstractButton button = (AbstractButton)event.getSource();
		if (button.isEnabled())
			button.getModel().setRollover(true);
	}

	public final void mouseExited(MouseEvent event)
	{
		((AbstractButton)event.getSource()).getModel().setRollover(false);
	}
}
