/*
 * Four-column table model over time slice items: label, an optional published icon, document count
 * and modification date. Column headers come from localized messages.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.ui2.Asserts;

final class ResultsTableModel extends ListTableModel
{
	private final String[] columnNames = { 	Messages.getMessages().getString( "Name" ),
																			Messages.getMessages().getString( "Type" ),
																			Messages.getMessages().getString( "#_Docs" ),
																			Messages.getMessages().getString( "Modification_Date" )  };
	private boolean showType;
	private PublishSetupDialog owner;

	public ResultsTableModel( PublishSetupDialog owner, boolean showType )
	{
		super( owner );
		this.owner = owner;
		this.showType = showType;
	}
            
	public final int getColumnCount() { return 4; }
	@Override
	public final String getColumnName( int col ) { return columnNames[col]; }

	public final Object getValueAt( int row, int col )
	{
		// Every row must hold a TimeSlice. A null item fails the assertion.
		TimeSlice slice = (TimeSlice)getItem( row );

		Asserts.assertCondition(slice != null);

		switch ( col )
		{
			case 0:
				return slice.getLabel();

			case 1:
				// The type column holds the owner's published icon only when showType was set at
				// construction. Otherwise it is null for every row.
				return showType ? owner.publishedIcon : null;

			case 2:
				return new Integer( slice.getNumDocs() );
	
			case 3:
				return slice.getModDate();
		}

		// Reached only for a column index outside 0 to 3.
		return null;
	}
}
