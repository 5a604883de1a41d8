package com.velvalix.shared.ui2;

import java.util.EventListener;

/**
 * Listener for items being added, removed or cleared. Add and remove pass the item in a TextEvent.
 */
public abstract interface ItemListener2 extends EventListener {

	/**
	 * Method called when an item is added.
	 * @param event - The TextEvent the new value is extracted from.
	 */
	public abstract void itemAdded( TextEvent event);

	/**
	 * Method called when an item is removed.
	 * @param event - The TextEvent the new value is extracted from.
	 */
	public abstract void itemRemoved( TextEvent event);
	
	/**
	 * Method called when all items are cleared.
	 */
	public abstract void itemsCleared();

}
