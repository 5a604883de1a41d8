package com.velvalix.shared.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextArea;

/**
 * The renderer's summary lines. Its height is that of the configured row count, whatever the
 * text, so every table row is the same height; it is computed once and kept in the renderer's
 * rowCache until setRowCount resets it. Its width follows the column width (labelOffset) once it
 * is known.
 */
final class ColumnWidthTextArea extends JTextArea {
	private TwoLineCellRenderer owner;

	ColumnWidthTextArea(TwoLineCellRenderer owner, DocumentViewer parent) {
		this.owner = owner;
	}

	public final Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (owner.rowCache == -1) {
			Insets insets = getInsets();
			owner.rowCache = getRows() * getRowHeight() + insets.top + insets.bottom;
		}
		d.height = owner.rowCache;
		if (owner.labelOffset > 0) {
			d.width = owner.labelOffset;
		}
		return d;
	}
}
