/*
 * Scroll pane whose preferred and maximum widths are fixed at 250 pixels, while the height is
 * still computed by JScrollPane.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

final class FixedWidthScrollPane extends JScrollPane {

	FixedWidthScrollPane(GroupPropertiesDialog self, Component component) {
		super(component);
	}

	@Override
	public final Dimension getPreferredSize() {
		// Only the width is replaced, so a long list still sets the height and cannot widen the
		// dialog.
		final Dimension d = super.getPreferredSize();
		return new Dimension(250, d.height);
	}

	@Override
	public final Dimension getMaximumSize() {
		final Dimension d = super.getMaximumSize();
		return new Dimension(250, d.height);
	}
}
