/*
 * Renders a table cell as an icon only: an Icon value becomes the cell's icon, and any other value
 * clears it.
 */
package com.velvalix.publisher.dialogs;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

final class IconCellRenderer extends DefaultTableCellRenderer
{
	IconCellRenderer(PublishSetupDialog owner)
	{
	}

	@Override
	protected final void setValue(Object value)
	{
		if (value instanceof Icon)
		{
			setIcon((Icon)value);
		}
		else
		{
			setIcon(null);
		}
	}
}
