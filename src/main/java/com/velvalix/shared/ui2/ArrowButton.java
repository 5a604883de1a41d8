package com.velvalix.shared.ui2;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * Button of a fixed size that shows a small downward arrow, the pop-up arrow of LedButtonPanel.
 * The arrow is drawn in the foreground colour, or in the disabled colour while disabled.
 */
public final class ArrowButton extends JButton
{
	private Dimension size;

	public ArrowButton(int width, int height)
	{
		super();
		size = new Dimension(width, height);
	}

	public final Dimension getPreferredSize()
	{
		return size;
	}

	public final Dimension getMinimumSize()
	{
		return size;
	}

	public final Dimension getMaximumSize()
	{
		return size;
	}

	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// A triangle as wide as the button minus one pixel on each side, centred vertically.
		int w = getWidth() - 2;
		int h = (w + 1) / 2;
		int x = 1;
		int y = (getHeight() - h) / 2;
		g.setColor(isEnabled() ? getForeground() : javax.swing.UIManager.getColor("Button.disabledText"));
		int[] xs = { x, x + w, x + w / 2 };
		int[] ys = { y, y, y + h };
		g.fillPolygon(xs, ys, 3);
	}
}
