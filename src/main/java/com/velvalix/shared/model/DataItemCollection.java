package com.velvalix.shared.model;

import com.velvalix.shared.message.ConfirmationResponseMessage;
import com.velvalix.shared.message.DataItemRemoveBase;
import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemResponseMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.SaveDataItemResponseMsg;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.IntArrayBuilder;
import com.velvalix.shared.ui2.IntHashtable;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client cache of data items keyed by uid. Fetch, save and remove requests go through the
 * visualization's connection, and listeners are told of changes.
 */
public abstract class DataItemCollection implements ItemObservable, MessageListener
{
	private ObservableHandler  m_listeners  = null;
	private Visualization      m_connection = null;

	IntHashtable items   = null;

	/**
	 * The capacity of the collection.
	 */
	private int                m_capacity   = -1;
	
	/**
	 * Number of IDs that are cached in the client -- intended to limit memory usage.
	 * When the cacheSize is exceeded, a cleanup thread is started.
	 */
	int cacheSize = -1;
	/**
	 * Sequence numbers below limit count as old. Counter tallies uses of such items, and passing
	 * cacheSize schedules a cleanup.
	 */
	int limit = 0;
	
	// For the MRU cache -- each DataItem is assigned a sequence number corresponding
	// to the 'last used time'
	int sequence = 0;
	
	int counter = 0;	// accesses to items older than limit
	
	private IntHashtable m_pendingRequests = new IntHashtable();
	
	/**
	 * Set before a cleanup thread starts, so no second one is started while it is true.
	 */
	boolean cleanupScheduled = false;
	
	protected DataItemCollection (int capacity, Visualization boss) {
		
		// Must exist before setCapacity, which dispatches to listeners.
		m_listeners = new ObservableHandler();
		// Runs before setCapacity and before m_connection is assigned. cacheSize is still -1
		// here, so clearItems is skipped.
		setCacheSize(5000);
		setCapacity(capacity);
		m_connection = boss;
	}	

	/**
	 * Resets and removes every data item and sets the capacity to 0.
	 */
	public synchronized void clearItems () {
		
		// Reset each data item
		Enumeration e = items.elements();
		DataItem data = null;
		
		while (e.hasMoreElements()) {
			data = (DataItem) e.nextElement();
			data.reset();
		}		
		
		// Remove all instances of every data item
		items.clearAll();

		// Empty the collection
		m_capacity  = 0;
		
		// Have the view update itself
		notifyListeners(1073741824, this);
	}

	public synchronized void setCapacity (int newCapacity) {
		Asserts.assertWithMessage(newCapacity >= 0, getShortName() + ".setCapacity()::Capacity of the collection must be >= 0");		
		m_capacity = newCapacity;
		notifyListeners(Integer.MIN_VALUE, this);
	}

	public final int getCapacity () {
		return m_capacity;
	}
	
	public final synchronized void setCacheSize (int size) {
		Asserts.assertWithMessage(true, getShortName() + ".setCacheSize()::CacheSize must be > 0.");
		
		// Skipped on the first call from the constructor, when items is still null.
		if (cacheSize != -1) {
			clearItems();
		}
		
		// The cache size is fixed at 5000; the argument is not used
		cacheSize = 5000;
		
		// Create a 'map' large enough to hold this data
		items = new IntHashtable(5000);
		// The MRU counters restart together with the new empty table.
		sequence = 0;
		limit = 0;
		counter = 0;
	}
	
	public String toString () {
		return getShortName();
	}
	
	private String getShortName () {
		return getClass().getName().substring(19);
	}
	
	/**
	 * Handles fetch, save and remove responses; other messages only have their handler cleared.
	 */
	public void onMessage (Message msg) {
		
		if (msg instanceof DataItemResponseMessage) {
			
			DataItemResponseMessage reply = (DataItemResponseMessage) msg;
			DataItem[] items = reply.getItems();
			
			for (int i = 0; i < items.length; i++) {
				
				// Items with uid -1 are never cached.
				if (items[i].getUid() != -1) {
					setDataItem2(items[i]);
					
					// Flag the item as being 'saved'
					getDataItem(items[i].getUid()).setSaveResult(true);
				}
			}
			
			
			// Update the ids for items whose save failed
			int[] failedIds = reply.getIds();
			
			
			// getDataItem creates an empty item for an unknown id, so the failed save result is
			// always recorded.
			for (int i = 0; i < failedIds.length; i++) {
				
				// Fetch the data item since no data was returned about it
				// in the message
				DataItem dataItem = getDataItem(failedIds[i]);
				
				// Mark that save error has occurred
				dataItem.setSaveResult(false);
			}
			
			// Does nothing unless counter already exceeds cacheSize.
			scheduleCleanup();
		}
		
		else if (msg instanceof SaveDataItemResponseMsg) {
			
			SaveDataItemResponseMsg reply = (SaveDataItemResponseMsg) msg;
			int[] idPairs = reply.getItemIds();
		
			// An empty id-pair array is the final save reply. The copies stored by
			// sendPendingSaves are merged into the cached items, and the request entry is dropped.
			// sendPendingSaves stores them while it holds this lock, so a reply that comes first
			// waits for them.
			if (idPairs.length == 0) {
				DataItem[] data;
				synchronized (this) {
					data = (DataItem[]) m_pendingRequests.lookupHash(msg.getUid());
				}
				Asserts.assertWithMessage(data != null, "DataItemCol.handleMessage::Items were not saved in table");
				
				for (int i = 0; i < data.length; i++) {				
					// Merge the pending information into the data item that was sent
					getDataItem(data[i].getUid()).mergeFrom(data[i], data[i].getDataMask());
					notifyListeners(134217728, getDataItem(data[i].getUid()));
				}
				
				m_pendingRequests.removeHash(msg.getUid());
				getConnection().getConnection().clearHandler(msg.getUid());
				
				Asserts.assertWithMessage(msg.getReply(), "DataItemCol::handleMessage incomplete save response sent");
			}			
			
			else {
				
				// Pairs are (original id, database id). For example, [-1, 42, -2, 43] re-keys item
				// -1 as 42 and item -2 as 43.
				synchronized (this) {
					for (int i = 0; i < idPairs.length; i = i + 2) {
						int origId = idPairs[i];
						int dbId = idPairs[i + 1];
						
						// Update the modified group's id
						DataItem item = (DataItem) items.removeHash(origId);
						item.setUid(dbId);
						items.putHash(dbId, item);
						notifyListeners(268435456, item);
					}
				}
			}
		}
				
		else if (msg instanceof ConfirmationResponseMessage) {
			
			int uid = msg.getUid();
			int[] ids;
			
			// deleteDataItems stores the removed ids under the message uid while it holds this
			// lock, so a reply that comes first waits for them. Each id is dropped from the cache
			// and listeners are told.
			synchronized (this) {
				ids = (int[]) m_pendingRequests.removeHash(uid);
			}
			if (ids != null) {
				DataItem item = null;
				
				synchronized (this) {
					for (int i = 0; i < ids.length; i++) {
						Asserts.assertCondition(items.containsHash(ids[i]));
						item = (DataItem) items.removeHash(ids[i]);
						notifyListeners(536870912, item);
					}
				}
			}
		}
		
		// Any message with the reply flag releases its handler, including types not handled above.
		if (msg.getReply()) {
			getConnection().getConnection().clearHandler(msg.getUid());			
		}
	}	
	
	public final void addListener (RowUpdateListener l) {
		m_listeners.subscribe(l);
	}

	public  final void addObserver (RowUpdateListener l, int new_cursor) {

		m_listeners.addObserver(l, new_cursor);
	}

	public final void removeObserver (RowUpdateListener l) {

		m_listeners.removeObserver(l);
	}

	public final void removeObserver (RowUpdateListener l, int row_id) {

		m_listeners.removeObserver(l, row_id);
	}

	public final void notifyListeners (int item_changed, Object item) {

		m_listeners.dispatch(item_changed, item);
	}

	/**
	 * -- Data Item protocol --
	 */
	protected abstract DataItem createDataItem(int id);

	protected abstract DataItemRequestMessage buildFetchMessage(int[] ids, int[] data_masks);
	protected DataItemSaveMessage buildSaveMessage(DataItem[] addendum) {
		Asserts.assertWithMessage(false, "DataItemColleciton.buildSaveMessage NOT implemented for this DataItemCollection");
		return null;  // compiler
	}
	protected DataItemRemoveBase buildRemoveMessage() {
		Asserts.assertWithMessage(false, "DataItemColleciton.buildRemoveMessage NOT implemented for this DataItemCollection");
		return null; // compiler
	}

	public final Visualization getConnection () {
		return m_connection;
	}
	
	protected final ServerConnection getMessageHandler () {
		return m_connection.getConnection();
	}

	/**
	 * Returns the cached data item, creating and storing one if it is missing.
	 */
	public final synchronized DataItem getDataItem (int id) {
		
		DataItem item = null;
		
		// Only perform the lookup once
		item = (DataItem) items.lookupHash(id);

		if (item == null) {
			// A missing id gets a new empty item, cached at once so later lookups return the same
			// instance.
			item = createDataItem(id);
			setDataItem2(item);
		}

		return item;
	}

	/*
     * Find or create a data item for everyone in the array.
	 */
	protected final synchronized DataItem[] getDataItems (int[] ids) {
		Asserts.assertWithMessage(ids != null, getShortName() + ".getDataItems()::id array is null");

		DataItem[] data = new DataItem[ids.length];

		for (int i=0; i < ids.length; i++)
			data[i] = getDataItem(ids[i]);

		return data;
	}

	public final Enumeration getElements () {
		return items.elements();
	}

	protected final synchronized void loadDataItem (int id, int data_mask) {

		DataItem item = null;

		// Always creates a new item; if the uid is already cached, setDataItem2 merges it into the
		// cached copy, and the cached instance is then used.
		item = createDataItem(id);
		setDataItem2 (item);
		item = (DataItem) items.lookupHash(item.getUid());

		if (!item.hasData(data_mask))
			item.requestFields(data_mask);

	}

	public final void fetchUncached (int[] ids) {

		IntArrayBuilder round_up = new IntArrayBuilder();

		for (int i=0; i < ids.length; i++) {

			// An id is skipped only if it is cached and has a recorded save result; every other id
			// is fetched.
			if (items.containsHash(ids[i]) && getDataItem(ids[i]).hasSaveResult())
				continue;
			else
				round_up.add(ids[i]);
		}

		int[] uncached_ids = round_up.toArray();
		int number_to_fetch = uncached_ids.length;

		// make masks
		int[] masks = new int[number_to_fetch];
		for(int i=0; i < number_to_fetch; i++)
			masks[i] = 2;

		// go grab the batch
		DataItemRequestMessage msg = buildFetchMessage(uncached_ids, masks);
		m_connection.getConnection().sendMessage(msg, this);
	}

	public synchronized void addDataItem (DataItem item) {
		Asserts.assertWithMessage(item.getUid() < 0 || !items.containsHash(item.getUid()), "DataItemCollection.addDataItem()::DataItem already in Collection");

		// A negative uid marks a new item. It gets the first free negative id counting down from
		// -1 (with -1 and -2 cached it becomes -3) and is sent to the server. The save reply later
		// re-keys it.
		if (item.getUid() < 0) {		
			// Give this item an ID
			int i = -1;
			
			while (items.containsHash(i)) {
				i--;
			}
			
			item.setDataSource(this);
			item.setUid(i);
			items.putHash(item.getUid(), item);
			m_connection.getConnection().sendMessage(item.createUpdate(item), this);
		}
		
		else {
			// Items that already have a server id are cached and announced with the same flag used
			// after re-keying.
			items.putHash(item.getUid(), item);
			notifyListeners(268435456, item); 
		}		
	}
	
	public final synchronized void sendPendingSaves () {
		
		ArrayList dataItems = new ArrayList();
		Enumeration e = items.elements();
		DataItem data = null;
		
		while (e.hasMoreElements()) {
			data = (DataItem) e.nextElement();
			
			// The item is locked while its pending data is taken and cleared, so no change slips
			// between the two calls.
			synchronized (data) {
				DataItem pending;
				if ((pending = data.getPendingData()) != null) {
					dataItems.add(pending);
					data.clearPending();
				}
			}
		}
		
		if (dataItems.size() > 0) {	
			DataItem[] changed = new DataItem[dataItems.size()];
			dataItems.toArray(changed);			

			DataItemSaveMessage msg = buildSaveMessage(changed);
			int msgId = m_connection.getConnection().sendMessage(msg, this);
			// The sent copies are kept under the message id so the final save reply can merge them
			// back.
			m_pendingRequests.putHash(msgId, changed);			
		}		
	}
	
	protected final synchronized void fetchDataItems (int[] ids, int data_mask) {
		Asserts.assertWithMessage(ids  != null, getShortName() + ".fetchDataItems()::id array is null.");

		Asserts.assertWithMessage(data_mask != 0, "Request for no data");

		DataItem item = null;
		Vector needed_ids   = new Vector();
		Vector data_to_load = new Vector();

		for(int i=0; i < ids.length; i++) {
			
			item = getDataItem(ids[i]);
			// Add the item's current data mask to see if everything is there
			int current_mask = item.getDataMask() | item.getLoadedMask();
			synchronized (item) {
				// What we have does not have what we want..
				if ( (data_mask & (~current_mask) ) != 0 ) {
					needed_ids.addElement( new Integer(ids[i]) );

					// strip away the data we have already requested
					int dm = (data_mask & (~item.getLoadedMask()));
					Asserts.assertWithMessage(dm != 0, "Request for no data");
					
					// indicate the mask of what we're getting to the data item
					item.markLoaded(data_mask);
					
					data_to_load.addElement( new Integer(dm) );
				}
			}
		}
		
		int[] load_ids;
		int[] load_masks;

		// No message is sent when every item already has or awaits the fields.
		if ( needed_ids.size() > 0 ) {

			load_ids = new int[needed_ids.size()];
			load_masks = new int[needed_ids.size()];

			for (int i=0; i < needed_ids.size(); i++) {
				load_ids[i] = ((Integer) needed_ids.elementAt(i)).intValue();
				load_masks[i] = ((Integer) data_to_load.elementAt(i)).intValue();
			}

			DataItemRequestMessage msg = buildFetchMessage(load_ids, load_masks);
			m_connection.getConnection().sendMessage(msg, this);
		}		
	}

	protected final synchronized void setDataItem2 (DataItem item) {
		Asserts.assertWithMessage(item != null, getShortName() + ".setDataItem()::Trying to set a null data item.");

		DataItem copy = null;

		copy = (DataItem) items.lookupHash(item.getUid());
		// An existing item is updated in place, so references held elsewhere stay valid; the
		// argument itself is not cached.
		if (copy != null)  {
			copy.set(item, item.getDataMask());
			return;
		}

		item.setDataSource(this);
		items.putHash(item.getUid(), item);
	}

	public final synchronized void deleteDataItem (int id) {
		deleteDataItems(new int[] {id});
	}

	public final synchronized void deleteDataItems (int[] ids) {
		Asserts.assertWithMessage (true, getShortName() + ".deleteDataItems()::id array is null");

		// Every id must already be cached.
		for(int j=0; j < ids.length; j++)
			Asserts.assertWithMessage( items.containsHash(ids[j]), getShortName() + ".deleteDataItem(): Id not in collection");

		DataItemRemoveBase remove_msg = buildRemoveMessage();
		remove_msg.setIds(ids);
		int uid = m_connection.getConnection().sendMessage(remove_msg, this);
		// The ids stay pending until a ConfirmationResponseMessage removes them from the cache.
		m_pendingRequests.putHash(uid, ids);
	}

    private synchronized boolean isFlagSet(int id, int data_mask)
    {
        DataItem item = null;
        item = (DataItem) items.lookupHash(id);
        // Unlike getDataItem, an unknown id counts as not cached and no item is created.
        if(item != null)
            return item.hasData(data_mask);
        return false;
    }

    protected final synchronized boolean areDataItemsCached(int [] ids, int data_mask)
    {
        Asserts.assertWithMessage(ids != null, getShortName() + ".areDataItemsCached()::id array is null.");
        for(int j = 0; j < ids.length; j++)
            if(!isFlagSet(ids[j], data_mask))
                return false;
        return true;
    }
    
    public final synchronized boolean isCached (int id) {
    	return items.containsHash(id);
    }

    protected final IntHashtable getPendingRequests () {
        return m_pendingRequests;
    }
    
    /** 
     * Returns the next sequence number and schedules a cleanup once too many
     * items older than the limit have been used.
     */
    protected final int nextSequence (int value) {
    	// Only uses of items with a sequence below limit count toward cleanup. The value returned
    	// is the one before the increment.
    	if (value < limit) {
    		counter++;
    		if (cacheSize != -1 && counter > cacheSize) {
    			scheduleCleanup();
    		}
    	}
    	
    	return sequence++;
    }
    
    private void scheduleCleanup () {
    	if (counter > cacheSize && !cleanupScheduled) {
    		cleanupScheduled = true;
    		new CollectionCleanupThread(this).start();
    	}
    }
}
