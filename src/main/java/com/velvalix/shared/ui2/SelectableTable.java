package com.velvalix.shared.ui2;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.velvalix.shared.model.DocGroup;

/**
 *  Table presentation of the playlist.
 */
public final class SelectableTable extends JTable implements RowUpdateListener, MouseListener, MouseMotionListener
{
	//
	//  Member data.
	//
	
	private EventListenerList listeners;
	// true while the mouse button is held down
	private boolean pressing;
	// row on which mouse pressed, or -1
	private int anchorRow;
	// selection state of 'anchorRow'
	private boolean anchorSelected;
	// backing (unsorted) table model
	private DocumentTableModel columns;
	// sorting collator
	private TableSorter rowModel;
	// table data
	private Vector items;
	
	//
	//  Public interfaces.
	//
	
	/**
	 *  Update the table status.
	 */
	public final void update(int mask, Object object)
	{
		// Preconditions: object is a DocGroup and mask has at least one bit of 0x91E0 set.
		Asserts.assertCondition(object instanceof DocGroup);
		Asserts.assertCondition((mask & 0x91E0) != 0);
		repaint();
	}
	
	/**
	 *  Overridden to send a repaint only once all pending events have been processed.
	 */
	public final void repaint()
	{
		// Every call queues one runnable on the event dispatch thread, so this may be called from
		// any thread.
		SwingUtilities.invokeLater(new TargetRunnable(this));
	}
	
	/**
	 *  Append an item to the table.
	 */
	public final void addItem(DocGroup group)
	{
		// Selection is reset after each change to items, dropping an anchor row that may now point
		// at another item.
		items.add(group);
		group.addObserver(this, 37344);
		resetSelection();
		repaint();
	}
	
	/**
	 *  Remove an item from the table.
	 */
	public final void removeItem(DocGroup group)
	{
		items.removeElement(group);
		group.removeObserver(this, 37344);
		resetSelection();
		repaint();
	}
	
	/**
	 *  Remove all items from the table.
	 */
	public final void clearItems()
	{
		for (int i = 0; i < items.size(); i++)
			((DocGroup)items.elementAt(i)).removeObserver(this, 37344);
		items.clear();
		resetSelection();
		repaint();
	}
	
	/**
	 *  Determine the index of an item.
	 */
	public final int indexOfItem(DocGroup group)
	{
		return items.indexOf(group);
	}
	
	/**
	 *  Reset optional column selection.
	 */
	public final void resetColumnSelection(boolean a)
	{
		columns.setOptionalColumnVisible(false);
	}
	
	/**
	 *  Pass the flag to the column model and repaint.
	 */
	public final void setColumnSelection(boolean a)
	{
		columns.setShowGroupColors(a);
		repaint();
	}
	
	/**
	 *  Refresh the table model, clearing all previous checkbox selection flags.
	 */
	public final void resetSelection()
	{
		anchorRow = -1;
		columns.refresh();
	}
	
	/**
	 *  Get the checkbox selection state of a row.
	 */
	public final boolean isCellSelected(int view, int model)
	{
		//[branch 'anchor]
		if (view == anchorRow)
		{
			// While anchored, the row shows the inverse of its state at press time, the value
			// reported on release.
			if (!anchorSelected)
				return true;
			return false;
		}
		int temp;
		//[branch 'row valid]
		if ((temp = rowModel.toModelRow(view)) != -1)
			return columns.isChecked(temp);
		return false;
	}
	
	/** 
	 *  Map rows in the underlying TableModel to rows in this table's view.
	 */
	public final int toViewRow(int row)
	{
		return rowModel.toViewRow(row);
	}
	
	/**
	 *  Add an listener for checkbox state change events.
	 */
	public final void addSelectionListener(ListSelectionListener listener)
	{
		listeners.add(ListSelectionListener.class, listener);
	}
	
	/**
	 *  Generate a list selection event and forward to all listeners.
	 */
	private void fireSelectionChanged(ListSelectionEvent event)
	{
		final Object[] listeners;
		// The list stores class/listener pairs, so it steps by two, notifying the latest listener
		// first.
		for (int i = (listeners = this.listeners.getListenerList()).length - 2; i >= 0; i -= 2)
			//[branch 'type']
			if (listeners[i] == ListSelectionListener.class)
				((ListSelectionListener)listeners[i + 1]).valueChanged(event);
	}
	
	//
	//  Constructor.
	//
	
	/**
	 *  Construct an 'SelectableTable'.
	 */
	public SelectableTable()
	{
		listeners = new EventListenerList();
		// members
		pressing = false;
		anchorRow = -1;
		anchorSelected = false;
		columns = null;
		rowModel = null;
		// supporting models
		items = new Vector();
		columns = new DocumentTableModel(items, this);
		rowModel = new TableSorter(columns);
		rowModel.installHeaderListener(this, null);
		// instance flags
		setModel(rowModel);
		setColumnModel(columns.getColumnModel());
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setCellSelectionEnabled(false);
		// Selection colors equal the normal ones, so JTable's own highlight stays invisible.
		setSelectionBackground(getBackground());
		setSelectionForeground(getForeground());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Turned off only after setColumnModel replaced any auto-created columns, so later model
		// structure changes keep them.
		setAutoCreateColumnsFromModel(false);
		setRowSelectionAllowed(false);
		getTableHeader().setReorderingAllowed(false);
		addMouseMotionListener(this);
		addMouseListener(this);
		// calculations
		sizeColumnsToFit(2);
	}
	
	//
	//  Event handlers.
	//
	
	/**
	 *  Plain mouse movement event.
	 */
	public final void mouseMoved(MouseEvent event)
	{
	}
	
	/**
	 *  Mouse single-click event.
	 */
	public final void mouseClicked(MouseEvent event)
	{
	}
	
	/**
	 *  Cursor entered event.
	 */
	public final void mouseEntered(MouseEvent event)
	{
	}
	
	/**
	 *  Cursor exiting event.
	 */
	public final void mouseExited(MouseEvent event)
	{
	}
	
	/**
	 *  Click-and-drag move event.
	 */
	public final void mouseDragged(MouseEvent event)
	{
	}
	
	/**
	 *  Mouse button pressed event.
	 */
	public final void mousePressed(MouseEvent event)
	{
		// A second button pressed while one is held is ignored, so the first press keeps the
		// anchor.
		if (pressing)
			return;
		pressing = true;
		// get cursor position
		final Point point = event.getPoint();
		final int row = rowAtPoint(point);
		final int column = columnAtPoint(point);
		//[branch 'point Valid']
		if (column != -1 && row != -1)
		{
			// Read before anchorRow moves, since isCellSelected inverts whichever row is the
			// anchor.
			anchorSelected = isCellSelected(row, column);
			anchorRow = row;
		}
	}
	
	/**
	 *  Mouse button released event.
	 */
	public final void mouseReleased(MouseEvent event)
	{
		pressing = false;
		//[branch 'anchored']
		if (anchorRow != -1)
		{
			final int model = rowModel.toModelRow(anchorRow);
			// The event's adjusting flag carries the new checked state; its indexes are the model
			// row.
			fireSelectionChanged(new ListSelectionEvent(this, model, model, !anchorSelected));
			anchorRow = -1;
			repaint();
		}
	}
	
	/**
	 *  Perform the inherited, immediate repaint of a table.
	 */
	static void repaintNow(SelectableTable table)
	{
		// Bypasses the deferring override of repaint.
		table.superRepaint();
	}
	
	private void superRepaint()
	{
		super.repaint();
	}

}
