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

import com.velvalix.shared.model.TimeSlice;

/**
 * A sortable table class that works off the table model
 *
 */
public final class SortableTable extends JTable implements RowUpdateListener, MouseListener, MouseMotionListener {

    private EventListenerList listeners = new EventListenerList();
    private boolean pressed = false;
    /**
     * View row under the current press, or -1 when no press landed on a cell.
     */
    private int pressedRow = -1;
    private boolean pressedSelected = false;
    private RowSelectionModel columnModel = null;
    private TableSorter sorter = null;
    private Vector items = new Vector();


    public SortableTable() {
        super();

        // setup the column model and filtering layer
        this.columnModel = new RowSelectionModel( items, this );
        // The sorter wraps the row model, and the table displays the sorter.
        this.sorter = new TableSorter(columnModel);
        this.sorter.installHeaderListener(this,null);

        // wire up the filtering table model
        super.setModel( this.sorter );

        // wire up this column model
        super.setColumnModel( columnModel.getColumnModel() );

     // auto resize full table
        super.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // configure the column selection
        super.setCellSelectionEnabled(false);
        super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        super.setAutoCreateColumnsFromModel(false);
        super.setRowSelectionAllowed(false);
        getTableHeader().setReorderingAllowed( false );


        // register so events can be passed to here
        this.addMouseMotionListener( this );
        this.addMouseListener( this );

        // figure out the column sizing
        sizeColumnsToFit( 2 );
    }


    //
    // RowUpdateListener interface


    public final void update(int flags, Object item) 
    {
        // Only TimeSlice items carrying one of the masked flag bits are expected here.
        Asserts.assertCondition( item instanceof TimeSlice );
        Asserts.assertCondition( (flags & 0x53c) !=0 );

        repaint();
    }

    @Override
    public final void repaint() 
    {
        // Every repaint request, from any thread, is queued with invokeLater rather than painted
        // at once; repaintNow reaches the inherited repaint.
        SwingUtilities.invokeLater(new OwnerRunnable(this));
    }

    public final void addItem( TimeSlice item ) 
    {
        items.add(item);
        // removeItem and clearItems call mergeFrom with the same 1340, pairing it with this
        // registration.
        item.addObserver(this, 1340);

        resetModel();
        repaint();
    }

    public final void removeItem( TimeSlice item ) 
    {
        this.items.removeElement(item);
        item.removeObserver(this, 1340);

        resetModel();

        repaint();
    }

    public final void clearItems() {

        for (int i = 0; i < items.size(); i++) {
            TimeSlice item = (TimeSlice) this.items.elementAt(i);
            item.removeObserver(this, 1340);
        }

        this.items.clear();
        resetModel();
        repaint();
    }

    public final int indexOfItem(TimeSlice item) {
        return items.indexOf(item);
    }

    //
    // helper methods for interaction with filter and column model

    /**
     * should be called when the model is manually updated via the super
     */
    public final void resetModel()
    {
        // View rows can change after a refresh, so a pending press is dropped.
        this.pressedRow = -1;
        this.columnModel.fireChanged();
    }

    /**
     * overridden so a pressed row shows its pending selection state
     */
    @Override
    public final boolean isCellSelected( int rowIndex, int vColIndex ) 
    {
        // if we have a pressed row lets use the selection
        if( rowIndex == this.pressedRow ) {

            // While the mouse is down, the row shows the opposite of its state at press time,
            // previewing the toggle that happens on release.
            if( !this.pressedSelected ) {
                return true;
            }
            else {
                return false;
            }
        }

        boolean resp = false;
        // Selection is kept by model row, so the view row is mapped first.
        int model = sorter.toModelRow(rowIndex);
        
        if( model != -1 )
        {
           resp = this.columnModel.isFlaggedAt(model);
        }
        
        return resp;
    }

    public final void addSelectionListener( ListSelectionListener listener )
    {
        listeners.add( ListSelectionListener.class, listener );
    }

    private void fireSelectionChanged( ListSelectionEvent event )
    {
        Object[] listenersArray = listeners.getListenerList();
        // EventListenerList stores class and listener pairs; walking backwards notifies the most
        // recently added listener first.
        for( int i=listenersArray.length-2; i>=0; i-=2 )
        {
            if( listenersArray[i]==ListSelectionListener.class )
            {
                ((ListSelectionListener) listenersArray[i+1]).valueChanged( event );
            }
        }
    }


    public final int toViewRow(int row){
    	return sorter.toViewRow(row);
    }


    //
    // MouseListener methods

    public final void mouseMoved(MouseEvent e) {
        // ignore this
        return;
    }

    public final void mouseClicked( MouseEvent e ) {
        // cut off processing since we only need the pressed and released events
        return;
    }


    public final void mouseEntered(MouseEvent e)
    {
        // do nothing cut off processing
        return;
    }

    public final void mouseExited(MouseEvent e)
    {
        // do nothing cut off processing
        return;
    }

    public final void mouseDragged(MouseEvent e)
    {
        // do nothing cut off processing
        return;
    }

    public final void mousePressed(MouseEvent e)
    {
        // if state is pressed then we are already in progress for this event series
        if( this.pressed ) {
            // do nothing
            return;
        }

        // get the state of this button
        this.pressed=true;
        // Later presses are ignored until a release, e.g. a second button pressed during a press.
        Point p = e.getPoint();
        int row = rowAtPoint(p);
        int column = columnAtPoint(p);

        // ignore pressing on dead points in the grid
        if( column == -1 || row == -1 ) 
        {
            return;
        }

        this.pressedSelected = isCellSelected(row,column);
        this.pressedRow = row;
    }

    public final void mouseReleased(MouseEvent e)
    {

        // unpress the button
        this.pressed=false;

        // ignore pressing on dead points in the grid
        if( this.pressedRow == -1 ) {
            return;
        }

        // determine the new state for the row
        boolean rowSelected = !this.pressedSelected;
        int row = this.pressedRow;
        this.pressedRow = -1;

        // fire event for updated row
        int modelRow = sorter.toModelRow(row);
        ListSelectionEvent event = new ListSelectionEvent(this,modelRow,modelRow,rowSelected);
        fireSelectionChanged(event);
        repaint();
    }

    // lets the deferred repaint reach the inherited repaint
    static void repaintNow( SortableTable table )
    {
        table.superRepaint();
    }

    private void superRepaint()
    {
        super.repaint();
    }

}
