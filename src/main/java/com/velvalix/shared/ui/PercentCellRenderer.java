package com.velvalix.shared.ui;

/**
 * Renders the rank column: the relevance as a percentage, "87%", right-aligned like every
 * Integer in AlignedCellRenderer.
 */
final class PercentCellRenderer extends AlignedCellRenderer {

	PercentCellRenderer(DocumentViewer parent) {
		super(parent);
	}

	protected final void setValue(Object value) {
		if (value instanceof Integer) {
			setIcon(null);
			setText(value + "%");
		}
		else {
			super.setValue(value);
		}
	}
}
