package com.velvalix.shared.model;

import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Wrapper for a relay that dispatches item events.
 *
 */
public final class EventRelay implements ItemObservable {
	// wrapped relay
	private ObservableHandler dispatcher = new ObservableHandler();

	public final void itemInserted( RowUpdateListener l, int indexInModel ) {
		this.dispatcher.itemInserted( l, indexInModel );
	}

	public final void itemRemoved( RowUpdateListener l ) {
		this.dispatcher.itemRemoved( l );
	}

	/**
	 * @param l The callback listener.
	 * @param indexInModel The index for the event.
	 */
	public final void itemMoved( RowUpdateListener l, int indexInModel ) {
		this.dispatcher.itemMoved( l, indexInModel );
	}
}
