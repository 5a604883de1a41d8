/*
 * Table cell renderer that formats Date values with the application's system-preference date
 * format. Every other value goes to the default renderer unchanged.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class DateCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * The format object is fetched once, when the renderer is created, and reused for every cell
	 * it paints.
	 */
	private DateFormat dateFormat = Application.getPreferenceData().getSystemPreferences().getDateFormat();

	DateCellRenderer( PublishSetupDialog owner )
	{
	}

	@Override
	public final Component getTableCellRendererComponent(
																JTable obj,
																Object value,
																boolean sel,
																boolean focus,
																int row,
																int col )
	{
		Object o = value;

		if ( value instanceof Date )
		{
			o = dateFormat.format( (Date)value );
		}

		return super.getTableCellRendererComponent( obj, o, sel, focus, row, col );
	}
}
