/*
 * Table model wrapper that presents the wrapped model's rows in sorted order through the
 * viewToModel index, which maps each view row to a model row. Sorting is a stable merge sort over
 * one chosen column, ascending or descending. When a selection model is set, selected rows are
 * carried across a sort by converting them to model rows and back. A change from the model resets
 * the index to identity and re-sorts it when sortOnChange is set.
 */
package com.velvalix.shared.ui2;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public final class TableSorter extends DelegatingTableModel 
{
	/**
	 * View row i shows model row viewToModel[i]; the array length must equal the model's row
	 * count.
	 */
	private int [] viewToModel;
	private Vector sortColumns = new Vector();
	private boolean ascending = true;
	/**
	 * -1 means no sort column has been applied.
	 */
	int sortColumn = -1;
	private int compareCalls;
	private boolean sorting = false;
	/**
	 * When true, every model change re-applies the last sort; when false, model changes leave the
	 * rows in model order.
	 */
	private boolean sortOnChange = true;
	private ListSelectionModel selectionModel = null;

	public TableSorter() 
	{
		viewToModel = new int [0];
	}

	public TableSorter(TableModel model) 
	{
		setModel(model);
	}

	public TableSorter(TableModel model, boolean sortOnChange)
	{
		 this.sortOnChange = sortOnChange;
		 setModel(model);
	}		

  public final int getSortColumn()
  {
    return sortColumn;
  }


	@Override
	public final void setModel(TableModel model) 
	{
		super.setModel(model);
		rebuildIndex();
	}
	
	
	/**
	 * Compares two model rows over sortColumns in turn, returning -1, 0 or 1: nulls come before
	 * values, strings compare case-insensitively, same-class Comparables use compareTo, Booleans
	 * put false first, and anything else compares its toString. Descending order negates the first
	 * non-zero result.
	 */
	private int compareRows(int row1, int row2) 
	{
		compareCalls++;
		for (int level = 0; level < sortColumns.size(); level++) 
		{
			int column = ((Integer)sortColumns.elementAt(level)).intValue();
			
			Class type = model.getColumnClass(column);
			TableModel data = model;

			// Check for nulls

			Object o1 = data.getValueAt(row1, column);
			Object o2 = data.getValueAt(row2, column);
			int result;

			// If both values are null, they are equal
			if (o1 == null && o2 == null) 
			{
				result = 0;
			} 
			else if (o1 == null) 
			{
				result = -1;  
			} 
			else if (o2 == null) 
			{
				result = 1;
			}
			else if (type == String.class)
			{
				String s1 = (String)data.getValueAt(row1, column);
				String s2 = (String)data.getValueAt(row2, column);
				int compare = s1.toLowerCase().compareTo(s2.toLowerCase());
				result = compare < 0 ? -1 : compare > 0 ? 1 : 0;
			}
			else if (o1.getClass().isInstance(o2) && o1 instanceof Comparable)
			{
				int compare = ((Comparable)o1).compareTo(o2);
				result = compare < 0 ? -1 : compare > 0 ? 1 : 0;
			}
			else if (type == Boolean.class)
			{
				boolean b1 = ((Boolean)o1).booleanValue();
				boolean b2 = ((Boolean)o2).booleanValue();
				if (b1 != b2)
				{
					result = b1 ? 1 : -1;
				}
				else
				{
					result = 0;
				}
			}
			else
			{
				String s1 = o1.toString();
				String s2 = o2.toString();
				if (s1 != null && s2 != null)
				{
					int compare = s1.compareTo(s2);
					result = compare < 0 ? -1 : compare > 0 ? 1 : 0;
				}
				else
				{
					result = 0;
				}
			}
	
				// The first column that tells the rows apart decides; later columns only break
				// ties.
				if (result != 0) 
				{
					if (ascending) 
					{
						return result;
					} 
					else 
					{
						return -result;
					}
				}

		}
		return 0;
	}

	/**
	 * Resets the index to identity, so view row i is model row i, sized to the model's current row
	 * count.
	 */
	private void rebuildIndex() 
	{
		int x = model.getRowCount();
		viewToModel = new int [x];
		for (int i = 0; i < x; i++) 
		{
			viewToModel[i] = i;
		}
	}
	

	
@Override
public final void tableChanged(TableModelEvent e) 
{
  // The index is rebuilt before forwarding the event so listeners never read with a stale row
  // count.
  rebuildIndex();   
  super.tableChanged(e);
		
  if (sortColumn>=0 && sortOnChange )
  {
     sortByColumn(sortColumn,ascending);
  } 
  else if (sortOnChange)
  {
    sortColumn = -1;
  }
}
	
	private void verifyRowCount() 
	{
		int viewCount = viewToModel.length;
		int modelCount = model.getRowCount();

		if (viewCount != modelCount) 
		{
			// A mismatch is only reported on standard error; the caller goes on with the stale
			// index.
			System.err.println("Sorter not informed of a change in model.");
		}
	}
	
	public final void sort() 
	{
		verifyRowCount();
		compareCalls = 0;
		// The clone serves as the source and viewToModel as the destination, so both start with
		// identical contents.
		mergeSort(
		(int [])(int [])viewToModel.clone(), viewToModel, 
		0, viewToModel.length);	
	}

	/**
	 * Each level swaps the roles of source and dest: the halves are sorted into source, then
	 * merged into dest.
	 */
	private void mergeSort(
		int source[], int dest[], int start, int end) 
	{
		// End if only one, presumably sorted, element
		int length = end - start;
		if (length < 2) 
		{
			return;
		}

		// Figure out middle and recurse
		int middle = (start + end) / 2;
		mergeSort(dest, source, start, middle);
		mergeSort(dest, source, middle, end);

		// If list is already sorted, just copy from src to dest.  This
		// is an optimization that results in faster sorts for nearly
		// ordered lists.
		int p = start;
		int q = middle;
		// With at least four rows, if the left half's last row is not after the right half's first
		// row, the halves are already in order and are copied unchanged.
		if (length >= 4
			&& compareRows(source[middle - 1], source[middle]) <= 0) 
				{
			for (int i = start; i < end; i++) 
			{
				dest[i] = source[i];
			}
			return;
		}

		// Normal merge
		for (int i = start; i < end; i++) 
		{

			// The left half wins ties, which keeps rows that compare equal in their previous
			// order.
			if (q >= end || ((p < middle) && (compareRows(source[p] , source[q]) <= 0))) {
				dest[i] = source[p++];
			} 
			else 
			{
				dest[i] = source[q++];
			}
		}
	}

	@Override
	public final Object getValueAt(int aRow, int aColumn) 
	{
		verifyRowCount();
		// A row past the end of the index gives an empty string rather than an exception.
		if (aRow < viewToModel.length) {
			return model.getValueAt(viewToModel[aRow], aColumn);
		} else {
			return "";
		}
	}

	@Override
	public final void setValueAt(Object aValue, int aRow, int aColumn) 
	{
		verifyRowCount();
		model.setValueAt(aValue, viewToModel[aRow], aColumn);
	}
	
	public final boolean isSorting()
	{
		return sorting;
	}
	
	public final void sortByColumn(int column, boolean ascending) 
	{
		ArrayList<Integer> selectionIndices = null;

	    sorting=true;    
		
		 	// Selected view rows are converted to model rows before sorting, because the same view
		 	// rows will hold different data afterwards.
		 	if( selectionModel != null && !selectionModel.isSelectionEmpty())
		 	{
		 		selectionIndices = new ArrayList<Integer>();
		 		 int minIndex = selectionModel.getMinSelectionIndex();
		 		 int maxIndex = selectionModel.getMaxSelectionIndex();
		 		 for( int i=minIndex; i<=maxIndex; i++)
		 		 {
		 		 	if( selectionModel.isSelectedIndex(i) )
		 		 	{
		 		 		selectionIndices.add(new Integer(toModelRow(i)));
		 		 	}
		 		 }
		 		 
		 		 selectionModel.clearSelection();
		 	}
		
		this.ascending = ascending;
		sortColumns.removeAllElements();
		sortColumns.addElement(new Integer(column));
		sort();
		// Notifying through super skips this class's tableChanged, which would rebuild the
		// identity index and undo the sort just done.
		super.tableChanged(new TableModelEvent(this));
		
		
		if( selectionIndices != null )
		{
			  			 
			for( int i=0, n=selectionIndices.size(); i<n; i++)
			{
				// After sorting, each saved model row is mapped back to its new view row and
				// reselected.
				int viewRow =  toViewRow(selectionIndices.get(i).intValue());
				selectionModel.addSelectionInterval(viewRow,viewRow);
			}
		}	
			
		sorting=false;
		// sortColumn is set only at the end, after the selection has been restored.
		sortColumn = column;
		
	}
	
	
public final void setSelectionModel(ListSelectionModel selectionModel)
{
	this.selectionModel = selectionModel;
}	
	
public final int toModelRow(int row)
{	
	verifyRowCount();
	
	// Returns -1 for any row outside the index.
	if( row<0 || row>=viewToModel.length)
	   return -1;
	   
	return viewToModel[row];   
}
	
public final int toViewRow(int row)
{		
	verifyRowCount();
	
	// Linear search through the index; returns -1 when no view row shows the given model row.
	for( int i=0, n= viewToModel.length; i<n; i++)
	{
		if( viewToModel[i] == row)
		  return i;
	}
	
	return -1;
}	
	
public final void installHeaderListener(JTable data, com.velvalix.shared.ui.DocumentViewer viewer) 
{
  // Column selection is turned off, and a HeaderSortListener is added as a mouse listener on the
  // table's header.
  data.setColumnSelectionAllowed(false);
		HeaderSortListener listener =
			new HeaderSortListener(this,data,viewer,this);

		JTableHeader header = data.getTableHeader();
		header.addMouseListener(listener);
}


}
