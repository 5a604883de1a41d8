/*
 * Keeps TimeSlice items with at most one flagged as selected, and sends a selection request to the
 * message handler whenever that selection changes. Each request's uid maps to its slice in the
 * pending-request table until the matching TimeSliceResponseMessage arrives. That reply's values
 * replace the connection's document id cache, top documents are cleared, and listeners learn which
 * slice the reply belongs to. The collection also observes itself, so an update for a flagged
 * slice clears the selection.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.ControlRequestMessage;
import com.velvalix.shared.message.DataItemRemoveBase;
import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeOneMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.ObjectBatchReplyMessage;
import com.velvalix.shared.message.TimeSliceResponseMessage;
import com.velvalix.shared.message.TimeSliceSelectionRequest;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class TimeSliceCollection extends DataItemCollection implements RowUpdateListener
{
	/**
	 * Index of the flagged slice, or -1 when none; getShortName returns it.
	 */
	private int selectedIndex = -1;

	// ----------------------------- constructor methods --------------------------------

	public TimeSliceCollection( final int capacity, final Visualization msgHandler )
	{
		super( 0, msgHandler );
		// Registers under the same code that update checks, so updates carrying any other code do
		// nothing there.
		this.addObserver( this, 536870912 );
	}

	// ---------------------------------- DataItemCollection interface --------------------------------------

	public final synchronized void clearItems()
	{
		// Must run before the superclass clears items, because scheduleCleanup reaches the
		// selected slice through getTimeSlice, which asserts that the slice is still cached.
		scheduleCleanup();
		super.clearItems();
	}

	public final void update( final int count, final Object sentObjWidths )
	{
		Asserts.assertWithMessage(
			sentObjWidths instanceof TimeSlice,
			"TimeSliceCollection.update()::Unknown update." );
		// Only the code registered in the constructor acts, and an unflagged slice sends nothing.
		if( count == 536870912 )
		{
			final TimeSlice sentObj = ( TimeSlice )sentObjWidths;
			if( sentObj.isFlagged() )
			{
				sentObj.setFlagged( false );
				this.selectedIndex = -1;
				// The -1 request clears the selection, and its uid is mapped to the slice so the
				// reply can be matched.
				final int uid = getMessageHandler().sendMessage( new TimeSliceSelectionRequest( -1 ), this );
				super.getPendingRequests().put( uid, sentObj );
			}
		}
	}

	// ---------------------------------- TimeSliceCollection interface --------------------------------------

	public final synchronized void selectTimeSlice( final int timeSlice )
	{
		// -1 is reserved for clearing. Example: with slice 3 selected, selectTimeSlice(5) unflags
		// 3, flags 5, sends a request for 5 and maps its uid to slice 5.
		Asserts.assertWithMessage( timeSlice != -1, "Use clearTimeSliceSelection() to clear selection!!" );
		if( this.selectedIndex != -1 )
		{
			final TimeSlice deselected = getTimeSlice( this.selectedIndex );
			deselected.setFlagged( false );
		}

		this.selectedIndex = timeSlice;
		final TimeSlice selected = getTimeSlice( this.selectedIndex );
		selected.setFlagged( true );
		final int uid = getMessageHandler().sendMessage( new TimeSliceSelectionRequest( timeSlice ), this );
		super.getPendingRequests().put( uid, getTimeSlice( this.selectedIndex ) );
	}

	public final synchronized int getShortName()
	{
		return this.selectedIndex;
	}

	public final synchronized void scheduleCleanup()
	{
		// Does nothing when nothing is selected. Otherwise it unflags the slice, resets the index
		// to -1 and sends the -1 request mapped to the slice just cleared.
		if( this.selectedIndex != -1 )
		{
			final TimeSlice ts = getTimeSlice( this.selectedIndex );
			ts.setFlagged( false );

			this.selectedIndex = -1;
			final int uid = getMessageHandler().sendMessage( new TimeSliceSelectionRequest( -1 ), this );
			super.getPendingRequests().put( uid, ts );
		}
	}

	// ----------------------------------- DataItemCollection interface ----------------------------------------

	public final synchronized void refresh()
	{
		super.sendPendingSaves();
	}

	public final synchronized void addTimeSlice( final TimeSlice ts )
	{
		super.addDataItem( ts );
	}

	public final synchronized TimeSlice getTimeSlice( final int index )
	{
		Asserts.assertCondition( isCached( index ));
		return ( TimeSlice )getDataItem( index );
	}

	public final synchronized void setCapacity( final int capacity )
	{
		super.setCapacity( capacity );
		// Requests uids 0 to capacity-1 with mask 510, then notifies listeners with
		// Integer.MIN_VALUE. Example: capacity 3 fetches uids 0, 1 and 2.
		final int[] uids = new int[ capacity ];
		for( int ix = 0; ix < uids.length; ix++ )
			uids[ ix ] = ix;
		final int undoMask = 510;
		fetchDataItems( uids, undoMask );
		notifyListeners( Integer.MIN_VALUE, this );
	}

	public final void setIndices( final int[] uids, final int undoMask )
	{
		// Fetches the given uids with the same fixed mask that setCapacity uses.
		final int properMask = 510;
		fetchDataItems( uids, properMask );
	}

	// -------------------------------------------- MessageListener interface --------------------------------------

	public final synchronized void onMessage( final Message msg )
	{
	    if( msg instanceof TimeSliceResponseMessage )
	    {
	        final TimeSliceResponseMessage tsReplyMessage = ( TimeSliceResponseMessage )msg;
	        // parse the binary stream
	        IdSelection cache = getConnection().getDocumentIds();
	        // The reply's values replace the ids held in the connection's document id cache, and
	        // top documents are then reset to null.
	        cache.setIds( tsReplyMessage.getValues() );
	        // A reply with no pending entry fails the assertion. The entry is read for the
	        // notification before it is removed, and the handler slot is cleared last.
	        getConnection().setTopDocuments( (int[]) null );
	        // inspect the request to determine the item
	        Asserts.assertCondition( super.getPendingRequests().containsHash( tsReplyMessage.getUid()) );
	        // relay the message to the client
	        notifyListeners( 1048576, ( TimeSlice )super.getPendingRequests().get( tsReplyMessage.getUid()) );
	        // clean up the map
	        super.getPendingRequests().remove( tsReplyMessage.getUid() );
	        // free up queue request slot
	        getMessageHandler().clearHandler( tsReplyMessage.getUid());
	    }
	    else
	        super.onMessage( msg );
    }

	// -------------------------------------- DataItemCollection abstracts ------------------------------------

	protected final DataItem createDataItem( final int uid )
	{
		// These are the factory hooks the base collection calls: new items are TimeSlices owned by
		// this collection, and fetch, remove and save use these message types.
		return new TimeSlice( uid, this );
	}

	protected final DataItemRequestMessage buildFetchMessage( final int[] items, final int[] undoMask )
	{
		return new DataItemRequestTypeOneMessage( items, undoMask );
	}

	protected final DataItemRemoveBase buildRemoveMessage()
	{
		return new ControlRequestMessage();
	}

	protected final DataItemSaveMessage buildSaveMessage( DataItem[] dirtyItems )
	{
		return new ObjectBatchReplyMessage( dirtyItems );
	}
}
