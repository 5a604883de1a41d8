package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Rollover for BorderedButtons. One instance, made with the first button built, serves every
 * BorderedButton; a disabled button shows no rollover.
 */
final class BorderedButtonRolloverHandler extends MouseAdapter
{
	private BorderedButton owner;

	BorderedButtonRolloverHandler(BorderedButton owner)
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
