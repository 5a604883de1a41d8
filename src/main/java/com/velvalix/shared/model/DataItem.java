package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemResponseMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.SaveDataItemResponseMsg;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Base class for items whose fields are requested and loaded by bit mask.
 * Bit 2 is the id field.
 */
public abstract class DataItem implements ItemObservable, SerializableDocument, MessageListener {

	private int uid = -1;

	/**
	 * loadedMask holds fields requested or present, and dataMask holds fields present. markData
	 * sets both, so dataMask stays within loadedMask.
	 */
	private int loadedMask = 0;

	private int dataMask = 0;

	private DataItemCollection dataSource = null;

	private ObservableHandler observers = null;

	private int stateKey = 0;

	private DataItem linkedItem = null;

	private Boolean saveResult = null;

	// Creates an item with the given uid belonging to the given collection
	protected DataItem(int uid, DataItemCollection source) {
		setUid(uid);
		this.dataSource = source;
	}

	/**
	 * No guranteed id is present after this constructor.
	 */
	protected DataItem() {
		
	}
	
	/**
	 * True only if every bit of flags is set in fieldMask. hasFlags(12, 4) is false, and flags 0
	 * is always true.
	 */
	public static boolean hasFlags(int flags, int fieldMask) {
		if ((fieldMask & flags) == flags)
			return true;
		else
			return false;
	}

	/**
	 * Merges the given data into the pending copy of this item, creating
	 * that copy if needed.
	 * 
	 * @param newData
	 *            the data to merge
	 */
	public final synchronized void modifyData(DataItem newData) {
		// The pending copy is made once and collects successive modifications until it is saved.
		if (linkedItem == null)
			linkedItem = dataSource.createDataItem(this.getUid());
		
		Asserts.assertWithMessage(linkedItem.getClass().isInstance(newData),
				"DataItem.modifyData()::Wrong type passed into method");

		linkedItem.set(newData, newData.getDataMask());
	}

	/**
	 * Sends the pending copy of this item to be saved and keeps it until the
	 * save response arrives.
	 */
	public final synchronized void saveModifiedData() {
	
		Asserts.assertWithMessage(linkedItem != null,
				"DataItem.saveModifiedData()::No data to save");

		DataItemSaveMessage message = createUpdate(linkedItem);

		int handle = dataSource.getMessageHandler().sendMessage(message, this);

		// The pending copy is kept under the message handle so the save response can find and
		// merge it.
		dataSource.getPendingRequests().put(handle, linkedItem);

		// The next modifyData starts a fresh copy.
		clearPending();
	}

	public synchronized void requestFields(int fieldMask) {
		// Only bits not yet requested are asked for: loaded 6 with mask 12 gives 8.
		int diff = (~getLoadedMask()) & fieldMask;

		if (diff != 0) {
			// create the new request message
			DataItemRequestMessage request = createRequest(this.getUid(),
					diff);

			// send the message
			this.getDispatcher().sendMessage(request, this);

			// ensure that we dont request it again before it arrives.
			markLoaded(fieldMask);
		} else {
			this.notifyAll();
		}

		refreshStateKey();
	}

	public final synchronized void waitFor(int fieldMask) {
		// Needs every bit of fieldMask in dataMask. It wakes on a setter's notifyAll or on the
		// timeout, then checks again.
		while (!hasData(fieldMask))
			InterruptibleThread.await(this, 100);
	}

	public final synchronized boolean isLoaded(int fieldMask) {
		return hasFlags(fieldMask, loadedMask);
	}

	public final synchronized int getLoadedMask() {
		return loadedMask;
	}

	public final synchronized void markLoaded(int fieldMask) {
		loadedMask |= fieldMask;
	}


	/**
	 * Clears flags from the loaded mask so that the fields can be requested
	 * again.
	 * 
	 * @param fieldMask
	 *            the flags to be cleared from the loaded mask
	 */
	private synchronized void clearLoaded(int fieldMask) {
		loadedMask &= ~fieldMask;
	}

	public final synchronized boolean observeIfMissing(int fieldMask,
			RowUpdateListener listener) {
		if (hasData(fieldMask))
			return true;

		this.addObserver(listener, fieldMask);

		return false;
	}

	public final synchronized boolean hasData(int fieldMask) {
		return hasFlags(fieldMask, dataMask);
	}

	public final synchronized int getDataMask() {
		return dataMask;
	}

	public final synchronized void markData(int fieldMask) {
		dataMask |= fieldMask;
		markLoaded(fieldMask);
	}

	/**
	 * Also clears the loaded bit, so the next getter requests the field again.
	 */
	public final synchronized void clearData(int fieldMask) {
		dataMask &= ~fieldMask;
		clearLoaded(fieldMask);
	}

	/**
	 * Leaves the data source, the pending copy and the save result as they are.
	 */
	public synchronized void reset() {
		uid = -1;
		dataMask = 0;
		loadedMask = 0;

		if (observers != null) {
			observers.clear();
			observers = null;
		}
	}

	/**
	 * @return the message handler of the data source
	 */
	public final ServerConnection getDispatcher() {
		return dataSource.getMessageHandler();
	}

	/**
	 * Changes whenever the uid changes. reset makes it -1.
	 */
	public int hashCode() {
		return uid;
	}

	public abstract void set(DataItem object, int fieldMask);

	public final synchronized int getUid() {
		return uid;
	}

	public final synchronized void setUid(int uid) {
		this.uid = uid;
		
		markLoaded(2);
		markData(2);

		notifyObservers(2, this);
		notifyAll();
	}

	public final synchronized boolean awaitSaveResult() {
		// Asks for the id field only when no result is recorded, then blocks until setSaveResult
		// runs.
		if (!hasSaveResult()) {
			DataItemRequestMessage request = createRequest(this.getUid(),
					2);

			this.getDispatcher().sendMessage(request, this);
		}

		while (!hasSaveResult())
			InterruptibleThread.await(this);

		return saveResult.booleanValue();
	}

	public final synchronized void setSaveResult(boolean result) {
		saveResult = new Boolean(result);
		notifyAll();
	}

	public final synchronized boolean hasSaveResult() {
		if (saveResult != null)
			return true;

		return false;
	}

	public final void setDataSource(DataItemCollection source) {
		dataSource = source;
	}

	public abstract void writeTo(ByteWriter writer);

	public boolean hasChanges() {
		// The masks differ while a requested field has not yet arrived.
		if (loadedMask != dataMask)
			return true;

		return false;
	}

	public synchronized void onMessage(Message m) {
		if (m instanceof DataItemResponseMessage) {
			DataItemResponseMessage message = (DataItemResponseMessage) m;

			DataItem newItem = message.getFirstItem();

			// An id of -1 in the response marks a failed save. Otherwise only the first result
			// recorded counts.
			if (newItem.getUid() == -1)
				this.setSaveResult(false);
			else if (!hasSaveResult())
				setSaveResult(true);

			// Response data is applied only after a successful save result.
			if (awaitSaveResult())
				this.set(newItem, newItem.getDataMask());

			if (message.getReply())
				this.getDispatcher().clearHandler(message.getUid());
		} else if (m instanceof SaveDataItemResponseMsg) {
			SaveDataItemResponseMsg message = (SaveDataItemResponseMsg) m;

			Asserts.assertWithMessage((message.getItemIds().length == 0),
					"DataItem.handleMessage::"
							+ "SaveResponse sent with new id mappings");

			int handle = message.getUid();

			DataItem logged = (DataItem) dataSource.getPendingRequests().get(handle);

			Asserts.assertWithMessage(logged != null,
					"DataItem.handleMessage::"
							+ "DataItem save not found in UID Table");

			// Applies the pending copy stored by saveModifiedData, then drops its handle and table
			// entry.
			this.mergeFrom(logged, logged.getDataMask());

			Asserts.assertWithMessage(message.getReply(),
					"DataItem.handleMessage::"
							+ "Incomplete message sent to data item");

			this.getDispatcher().clearHandler(handle);
			dataSource.getPendingRequests().remove(handle);
			// tell observers the save has been applied
			this.notifyObservers(134217728, this);
		} else {
			Asserts.assertWithMessage(false,
					"Unsepected type of message sent to data item: " + m);
		}
	}

	public final synchronized void addObserver(RowUpdateListener listener, int what) {
		if (observers == null) {
			observers = new ObservableHandler();
		}

		observers.addObserver(listener, what);
	}

	public final synchronized void removeObserver(RowUpdateListener listener) {
		if (observers != null) {
			observers.removeObserver(listener);
			// The handler is dropped when empty, which makes notifyObservers a no-op until the
			// next addObserver.
			if (observers.size() == 0) {
				observers = null;
			}
		}
	}

	public final synchronized void removeObserver(RowUpdateListener listener, int what) {
		if (observers != null) {
			observers.removeObserver(listener, what);
			if (observers.size() == 0) {
				observers = null;
			}
		}
	}

	public final void notifyObservers(int what, Object from) {
		ObservableHandler handler = observers;
		if (handler != null) {
			handler.dispatch(what, from);
		}
	}

	protected abstract DataItemRequestMessage createRequest(int uid,
			int fieldMask);

	protected abstract DataItemSaveMessage createUpdate(DataItem data);

	/**
	 * Without a data source the key is left unchanged.
	 */
	public final synchronized void refreshStateKey() {
		if (dataSource != null)
			this.setStateKey(dataSource.nextSequence(this.stateKey));
	}

	protected final synchronized int getStateKey() {
		return stateKey;
	}

	protected final synchronized void setStateKey(int newKey) {
		stateKey = newKey;
	}

	protected final synchronized DataItem getPendingData() {
		return linkedItem;
	}

	protected final synchronized void clearPending() {
		linkedItem = null;
	}


	/**
	 * Applies the data of a saved item to this one. By default this is a
	 * plain set; subclasses may override it.
	 * 
	 * @param newData
	 *            the saved data
	 */
	protected synchronized void mergeFrom(DataItem newData, int fieldMask) {
		this.set(newData, fieldMask);
	}
	
}// -- end of DataItem --//
