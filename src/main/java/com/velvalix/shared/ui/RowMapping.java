/*
 * Table model with two fixed columns, topic label and document count, over the Topic ids in
 * source; rowCount is set from outside. The constructor builds one column model with header and
 * cell renderers for both columns. getValueAt shows a label only once it is loaded and watches at
 * most one missing count at a time through pending. update drops that observer, clears pending and
 * queues a ViewerRefreshTask, so the cells are read again.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.ItemIdList;
import com.velvalix.shared.model.Topic;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HeaderCellRenderer;
import com.velvalix.shared.ui2.IconAwareRenderer;
import com.velvalix.shared.ui2.RowUpdateListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class RowMapping extends DefaultTableModel implements RowUpdateListener
{
    ItemIdList source;

    /**
     * getValueAt looks up the id for every row below this count, so the count must not exceed the
     * number of ids in source.
     */
    int rowCount = 0;


    private DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
    /**
     * True while one count request is outstanding. It is written in update and read in
     * getValueAt.
     */
    private volatile boolean pending = false;
    private final String columnNames[] = { Messages.getMessages().getString("Topics"),
			     Messages.getMessages().getString("#_Docs") };
    final HighlightingTable owner;


    public RowMapping (HighlightingTable creator)
    {
	super();

	owner = creator;

	// Prepare the cells within the header.
	for( int i = 0; i < getColumnCount(); i++ )
        {
	    TableColumn column = new TableColumn(i);

	    column.setHeaderValue (getColumnName(i));

	    HeaderCellRenderer headerRenderer = new HeaderCellRenderer();
	    headerRenderer.setAlignment (SwingConstants.CENTER);
	    column.setHeaderRenderer (headerRenderer);

	    IconAwareRenderer crt = new IconAwareRenderer();
	    crt.setHighlightSelection(false);
	    if (i == 0)
		crt.setAlignment (SwingConstants.LEFT);
	    else
		crt.setAlignment (SwingConstants.RIGHT);
	    column.setCellRenderer (crt);

	    column.setCellEditor(null);

	    columnModel.addColumn(column);
	}
    }


    public final TableColumnModel getColumnModel()
    {
	return columnModel;
    }


    public final int getColumnCount()
    {
        return 2;
    }


    public final Class getColumnClass(int col)
    {
        return col == 1 ? Integer.class : String.class;
    }



    /* --------------------------------------------------------------------------
     * RowUpdateListener API
     * ------------------------------------------------------------------------*/
    public final synchronized void update(int interest, Object item)
    {
	// A notification whose item is not a Topic is ignored and leaves pending unchanged.
	if( !(item instanceof Topic) )  return;

	((Topic)item).removeObserver(this, interest);
        pending = false;
        SwingUtilities.invokeLater( new ViewerRefreshTask(this) );
    }


    public final int getRowCount ()
    {
	return rowCount;
    }


    public final String getColumnName (final int columnIndex)
    {
	return columnNames [columnIndex];
    }


    public final Object getValueAt (final int rowIndex, final int columnIndex)
    {
	// Rows outside the range return placeholders without touching source: row -1 returns null for
	// column 0 and Integer 0 for column 1.
	if ((rowIndex < 0) || (rowIndex >= getRowCount()))
	    if (columnIndex == 0)
		return null;
	    else
		return new Integer(0);

	Asserts.assertWithMessage(columnIndex >= 0 && columnIndex < getColumnCount(), "column out of range");
	Asserts.assertWithMessage(rowIndex >= 0 && rowIndex < getRowCount(), "row out of range");

	final Topic r = source.getItem(source.getIdAt(rowIndex));

        // The label column shows an empty string until the topic's field 4 is loaded.
        if( columnIndex == 0 )  return r.isLoaded(4) ? r.getLabel() : "";

	//  Only register for the count once until an update arrives.
	if (!pending) {
	    if( r.observeIfMissing(8, this) ) {
		return new Integer(r.getCount());
	    } else {
		pending = true;
		return new Integer(0);
	    }
	} else {
	    return r.isLoaded(8) ? new Integer(r.getCount()) : new Integer(0);
	}
    }


    public final boolean isCellEditable (final int rowIndex, final int columnIndex)
    {
	return false;
    }
}
