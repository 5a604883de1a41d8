/*
 * Vertical separator whose preferred width is the given width with zero height, and whose maximum
 * height is inherited so it can stretch. It paints a 2-pixel gray and white groove centered across
 * its full height.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.ui2.Asserts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicGraphicsUtils;

final class GrooveSeparator extends JComponent {
	public GrooveSeparator(RowContainer container, int width) {
		// Width must be at least 2, the groove's own width.
		Asserts.assertCondition(width >= 2);
		setPreferredSize(new Dimension(width, 0));
		setMaximumSize(new Dimension(width, super.getMaximumSize().height));
	}

	public final void paintComponent(Graphics g) {
		Dimension dim = getSize();
		java.awt.Color shadow = java.awt.Color.gray;
		java.awt.Color hilight = java.awt.Color.white;
		// Centers the groove: a width of 10 gives x = (10 - 2) / 2 = 4.
		BasicGraphicsUtils.drawGroove(g, (dim.width - 2)/2, 0, 2, dim.height, shadow, hilight);
	}
}
