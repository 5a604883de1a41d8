package com.velvalix.shared.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the type column: the document's map icon, border and body (opacity bits 2 and 3), from
 * the viewer's current color scheme. No text is set.
 */
final class IconCellRenderer extends DefaultTableCellRenderer
{
	private DocumentViewer parent;

	IconCellRenderer(DocumentViewer parent)
	{
		this.parent = parent;
	}

	@Override
	protected final void setValue(Object value)
	{
		if (value instanceof SortKey)
		{
			setIcon(parent.viewSettings.getIcon(((SortKey)value).getDocument(), 12));
		}
		else
		{
			setIcon(null);
		}
	}
}
