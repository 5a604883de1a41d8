/*
 * A read-only, two-column Swing table model over an ItemRef array. Column 0 shows each item's
 * label and column 1 its kind as a number. setTopics replaces the array and clear empties it, each
 * firing a full data-changed event. Every cell reads as an empty string while the viewer's model
 * has no map open.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.ItemRef;
import com.velvalix.shared.ui2.Asserts;

import javax.swing.table.AbstractTableModel;

final class TopicTableModel extends AbstractTableModel
{
	private ItemRef[] topics;
	private String[] columnNames = new String[2];
	private DocumentViewer browser;

	public TopicTableModel( DocumentViewer browser, String columnName )
	{
		super();
		this.browser = browser;
		columnNames[0] = Messages.getMessages().getString( "Topics" );
		columnNames[1] = columnName;
		// Starting from an empty array keeps getRowCount valid before setTopics is first called.
		clear();
	}

	public final void setTopics( ItemRef[] topics )
	{
		Asserts.assertWithMessage( topics != null, "Topic info is null in topic table model." );

		this.topics = topics;
		fireTableDataChanged();
	}

	public final void clear()
	{
		this.topics = new ItemRef [0];
		fireTableDataChanged();
	}

	public final int getRowCount ()
	{ return topics.length; }

	public final int getColumnCount()
	{ return columnNames.length; }

	/**
	 * Only indices 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public final String getColumnName ( int columnIndex )
	{ return columnNames[columnIndex]; }

	public final Object getValueAt( int rowIndex, int columnIndex )
	{
		if ( ! browser.model.isMapOpen() )
			return "";

		Asserts.assertWithMessage( rowIndex < topics.length, "Row bounds exceeded" );

		ItemRef current;
		(current = topics[rowIndex]).getItem();
		Object result = "";

		switch ( columnIndex )
		{
			case 0:
				result = current.getItem().getLabel();
				break;

			case 1:
				// A kind of 0 leaves the cell empty. For example, kind 3 shows as 3 and kind 0
				// shows as "".
				if ( current.getKind() != 0 )
					result = new Integer( current.getKind() );
				break;
		}
		return result;
	}

	public final boolean isCellEditable( int rowIndex, int columnIndex )
	{
		return false;
	}
}
