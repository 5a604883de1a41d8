/*
 * Holds an item's id, the flag bits requested so far and the bits that have arrived, plus a
 * version stamp taken from its parent data source. addFlags asks the parent's connection for bits
 * not yet requested, and replies come back through onMessage, which hands them to the subclass's
 * onChildChanged. waitForFlags blocks on this object's monitor until pendingFlags contain the
 * wanted bits, rechecking after each wakeup from addFlags or setItemId. Observers are created
 * lazily and dropped when the last one is removed.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMsg;
import com.velvalix.shared.message.DataItemResponseMsg;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Abstract parent of all persistent objects in the object model. Objects inheriting from Element
 * must implement the abstract visitor method and the child changed callback method. Element
 * provides common flag/ status information for all stored objects.
 */
public abstract class Element implements ItemObservable, SerializableDocument, MessageListener {

	private String itemId = null;
	
	/**
	 * Bits requested or received; only ever ORed in, and zeroed only by reset.
	 */
	private int flags = 0;

	/**
	 * Bits that have actually arrived through markChanged; waitForFlags and the data source's
	 * cleanup pass test these.
	 */
	private int pendingFlags = 0;

	private AbstractDataSource parent = null;

	private ObservableHandler observers = null;

	/**
	 * Assigned from parent.allocateId; CleanupThread compares it with the data source's threshold
	 * to decide whether to keep this element.
	 */
	private int version = 0;

	protected Element() {
		itemId = new String();
	}

	/**
	 * True when every bit of flagsMask is present: mask 6 with flags 7 is true, with flags 5
	 * false; mask 0 is always true.
	 */
	public static boolean hasFlags(int flagsMask, int flags) {
		return ((flags & flagsMask) == flagsMask) ? true : false;
	}
	
	public final synchronized void addFlags(int newFlags) {
		int remainingFlags;

		// Only bits not yet in flags are requested: flags 2 with newFlags 6 sends a request for
		// bit 4 alone.
		if ((remainingFlags = (~getFlags() & newFlags)) != 0) {


			/*
			 * Request the missing flags
			 */
			final DataItemRequestMsg request = createDescriptor(
					getItemId(), remainingFlags);

			// This element is passed as listener, so the reply arrives in onMessage.
			getOwnerContext().sendMessage(request, this);

			// The bits are recorded as requested at once, so a second call before the reply does
			// not send them again.
			setFlags(newFlags); 
		} else {
			notifyAll();
		}
        
		/*
		 * Refresh the version from the owning data source
		 */
		refreshVersion();
	}

	public final synchronized void waitForFlags(final int classFlags) {
		while (!hasPendingFlag(classFlags)) {

			InterruptibleThread.await(this);
		}
	}

	public final synchronized boolean hasFlag(int flags) {
		return hasFlags(flags, this.flags);
	}

	public final synchronized int getFlags() {
		return flags;
	}

	private synchronized void setFlags(int newFlags) {
		flags |= newFlags;
	}

	public final synchronized boolean hasPendingFlag(int flags) {
		return hasFlags(flags, pendingFlags);
	}

	public final synchronized int getPendingFlags() {

		return pendingFlags;
	}

	public final synchronized void markChanged(int changed) {

        pendingFlags |= changed;
        setFlags(changed);
	}

	/**
	 * Leaves parent, observers and version untouched.
	 */
	public synchronized void reset() {
        
		itemId = "";
        
		pendingFlags = 0;
		flags = 0;
	}

	private ServerConnection getOwnerContext() {
		if (parent != null) {
			return parent.getHandler();
		}

		return null;
	}

	@Override
	public int hashCode() {
		return itemId.hashCode();
	}

	public abstract void onChildChanged(Element descendant , int flags);

	public final synchronized String getItemId() {
		return itemId;
	}

	/**
	 * Setting the id it already has first wipes all flags through reset; in every case bit 2 ends
	 * up in both flags and pendingFlags, observers hear reason 2, and notifyAll wakes any
	 * waitForFlags caller.
	 */
	public final synchronized void setItemId(String newId) {

		Asserts.assertWithMessage(newId != null && newId.length() > 0, " invalid id parameter");

        
		if (itemId != null && getItemId().equals(newId)) {
			/*
			 * Reset everything when the same id is set again
			 */
			reset();
		}

		itemId = newId;
        
		setFlags(2);
		markChanged(2);

		notifyIdChanged(2);
		notifyAll();
	}

	public final void setParent(AbstractDataSource newParent) {
		parent = newParent;
	}

	public abstract void visit(ByteWriter stream);

	/**
	 * Only DataItemResponseMsg is handled; its first item and that item's pending flags go to
	 * onChildChanged, and a reply also removes its handler by uid from the connection.
	 */
	public final synchronized void onMessage(Message message) {


		if (message instanceof DataItemResponseMsg) {

			final DataItemResponseMsg response = (DataItemResponseMsg) message;
			onChildChanged(response.getFirstItem(), response.getFirstItem().getPendingFlags());

			if (response.getReply()) {

				getOwnerContext().clearHandler(response.getUid());
			}
		}
	}

	public final synchronized void addObserver(RowUpdateListener updateTarget, int context) {
		if (observers == null) {
			observers = new ObservableHandler();
		}
		observers.addObserver(updateTarget, context);
	}

	/**
	 * Dropping the handler when it empties keeps notifyObservers a plain null check.
	 */
	public final synchronized void removeObserver(RowUpdateListener updateTarget) {
		if (observers != null) {
			observers.removeObserver(updateTarget);
			if (observers.size() == 0) {
				observers = null;
			}
		}
	}

	public final synchronized void removeObserver(RowUpdateListener updateTarget, int context) {
		if (observers != null) {
			observers.removeObserver(updateTarget, context);
			if (observers.size() == 0) {
				observers = null;
			}
		}
	}

	public final synchronized void notifyObservers(int reason, Object source) {

		if (observers != null) {

			observers.dispatch(reason, source);
		}
	}

	/**
	 * The argument is not used; observers always get reason 2 with this element as source.
	 */
	private synchronized void notifyIdChanged(int sequence) {
		notifyObservers(2, this);
	}

	protected abstract DataItemRequestMsg createDescriptor(String id, int flags);

	/**
	 * Without a parent the version stays as it is.
	 */
	protected final synchronized void refreshVersion() {
		if (parent != null) {
			setVersion(parent.allocateId(version));
		}
	}

	protected final synchronized int getVersion() {
		return this.version;
	}

	protected final synchronized void setVersion(int version) {

		this.version = version;
		
	}

}
