package com.velvalix.shared.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * The renderer's title line. Once the renderer knows its column width (labelOffset), a long title
 * no longer widens the layout past it.
 */
final class ColumnWidthLabel extends JLabel {
	private TwoLineCellRenderer owner;

	ColumnWidthLabel(TwoLineCellRenderer owner, String text, DocumentViewer parent) {
		super(text);
		this.owner = owner;
	}

	public final Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (owner.labelOffset > 0) {
			d.width = Math.min(d.width, owner.labelOffset);
		}
		return d;
	}
}
