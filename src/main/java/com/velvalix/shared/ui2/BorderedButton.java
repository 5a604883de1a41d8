package com.velvalix.shared.ui2;

import java.awt.Insets;
import java.awt.event.MouseAdapter;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Bordered toolbar button with interactive mouse-over effect.
 */
public final class BorderedButton extends JButton
{
	//
	//  Member data.
	//

	// rollover listener shared by all instances
	private static MouseAdapter rolloverListener = null;

	//
	//  Public interfaces.
	//

	/**
	 *  Construct a button with a given string label.
	 */
	public BorderedButton(String title, Insets insets)
	{
		this(title, null, insets);
	}

	/**
	 *  Construct a button with a given icon.
	 */
	public BorderedButton(Icon icon)
	{
		this(null, icon, null);
	}

	/**
	 *  Construct a button with a given icon.
	 */
	public BorderedButton(Icon icon, Insets insets)
	{
		this(null, icon, insets);
	}

	/**
	 *  Construct a button with a given string label and icon.
	 */
	public BorderedButton(String title, Icon icon)
	{
		this(title, icon, null);
	}

	/**
	 *  Construct a button with a given string label and icon.
	 */
	private BorderedButton(String title, Icon icon, Insets insets)
	{
		// super must run first, so the title-or-icon check comes after it.
		super(title, icon);
		//[branch 'parameters valid']
		Asserts.assertWithMessage(title != null || icon != null, null);
		setBorder(new ToolBarButtonBorder(insets));
		// Created on the first button built, with that button as argument, and shared by every
		// later instance.
		if (rolloverListener == null)
			rolloverListener = new BorderedButtonRolloverHandler(this);
		addMouseListener(rolloverListener);
	}

	/**
	 * Overridden to detect a deactivated button and clear the rollover state.
	 */
	public final void setEnabled(boolean isEnabled)
	{
		//[branch 'disabled']
		if (!isEnabled)
			getModel().setRollover(false);
		// Rollover is cleared first so a button disabled under the cursor doesn't stay
		// highlighted.
		super.setEnabled(isEnabled);
	}

}
