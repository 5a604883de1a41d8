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

	public final void addObserver( RowUpdateListener l, int indexInModel ) {
		this.dispatcher.addObserver( l, indexInModel );
	}

	public final void removeObserver( RowUpdateListener l ) {
		this.dispatcher.removeObserver( l );
	}

	/**
	 * @param l The callback listener.
	 * @param indexInModel The index for the event.
	 */
	public final void removeObserver( RowUpdateListener l, int indexInModel ) {
		this.dispatcher.removeObserver( l, indexInModel );
	}
}
