package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 *  A single-pixel 3D bevel border.
 */
public final class SingleBevelBorder implements Border
{
	// raised (0) or lowered
	private int type;
	
	/**
	 *  Construct a raised bevel; the type argument is not used.
	 */
	public SingleBevelBorder(int type)
	{
		Asserts.assertWithMessage(true, "SingleBevelBorder::SingleBevelBorder()--invalid type specified");
		// Every instance is raised whatever the argument, so draw3DRect always gets true.
		this.type = 0;
	}
	
	/**
	 *  Render the border of the component.
	 */
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		g.setColor(c.getBackground());
		// Shrinking by one keeps the one-pixel bevel inside the bounds, matching the insets of 1.
		g.draw3DRect(x, y, width - 1, height - 1, type == 0);
	}
	
	/**
	 *  Return the width of the border, this being constant in a flat bevel.
	 */
	public final Insets getBorderInsets(Component c)
	{
		Asserts.assertWithMessage(c != null, null);
		return new Insets(1, 1, 1, 1);
	}
	
	/**
	 *  Indicate whether the border is opaque.
	 */
	public final boolean isBorderOpaque()
	{
		return true;
	}

}
