package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Rollover for the grouped buttons of a ToolBarPanel. One instance serves every grouped button of
 * the panel; a selected button shows no rollover.
 */
final class GroupedButtonRolloverHandler extends MouseAdapter
{
	private ToolBarPanel owner;

	GroupedButtonRolloverHandler(ToolBarPanel owner)
	{
		this.owner = owner;
	}

	public final void mouseEntered(MouseEvent event)
	{
		final AbstractButton button = (AbstractButton)event.getSource();
		if (button.isEnabled() && !button.getModel().isSelected())
			button.getModel().setRollover(true);
	}

	public final void mouseExited(MouseEvent event)
	{
		((AbstractButton)event.getSource()).getModel().setRollover(false);
	}
}
