package com.velvalix.shared.ui;

import java.util.Date;

/**
 * Renders the date column with the viewer's date format.
 */
final class RowRenderer extends AlignedCellRenderer {

	private DocumentViewer parent;

	RowRenderer(DocumentViewer parent) {
		super(parent);
		this.parent = parent;
	}

	protected final void setValue(Object value) {
		if (value instanceof Date) {
			setIcon(null);
			setText(parent.dateFormat.format((Date)value));
		}
		else {
			super.setValue(value);
		}
	}
}
