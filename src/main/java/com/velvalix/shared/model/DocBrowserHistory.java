package com.velvalix.shared.model;

import com.velvalix.shared.ui2.HistoryList;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * DocBrowserHistory is the History system for ParentPanel.
 * 
 */
public final class DocBrowserHistory extends HistoryList implements ItemObservable {
    /** Listeners to whenever this history has changed. */
    private ObservableHandler listeners = null;

    /**
     * Constructor.
     * 
     * @param s
     *            Unused; the superclass is always given 100.
     */
    public DocBrowserHistory(int s) {
        super(100);
    }

    /**
     * Select the given ParentPanel. It will be added to the list and
     * selected (made the current item). The previous current item is removed
     * if its context is an EmptyChildProvider, otherwise it is deactivated.
     * 
     * @param dbs
     *            Destination.
     */
    public final void select(ParentPanel dbs) {
        // The history must only hold ParentPanel items.
        ParentPanel curr = (ParentPanel) current();

        if (curr != null) {
            // States whose context is an EmptyChildProvider are dropped from the history once they
            // stop being current, rather than kept deactivated.
            if (curr.getContext() instanceof EmptyChildProvider) {
                remove(curr);
            } else {
                ((ParentPanel) current()).setActivated(false);
            }
        }

        // Listeners get event 1 only after the new state is both added and activated. Clearing
        // sends event 2.
        add(dbs);
        dbs.setActivated(true);
        notifyListeners(1);
    }

    @Override
    public final void clear() {
        super.clear();
        notifyListeners(2);
    }

    // Observable interface implementation.
    /**
     * Attach the given RowUpdateListener to this Observable.
     * 
     * @param o
     *            Listener to attach.
     */
    public final void attachListener(RowUpdateListener o) {
        // The handler is created lazily. Both removeObserver forms set it back to null when it is
        // empty, and notifyListeners then does nothing.
        if (listeners == null) {
            listeners = new ObservableHandler();
        }
        listeners.subscribe(o);
    }

    public final void addObserver(RowUpdateListener l, int method) {
        if (listeners == null) {
            listeners = new ObservableHandler();
        }

        listeners.addObserver(l, method);
    }

    public final void removeObserver(RowUpdateListener l) {
        if (listeners != null) {
            listeners.removeObserver(l);

            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public final void removeObserver(RowUpdateListener l, int method) {
        if (listeners != null) {
            listeners.removeObserver(l, method);

            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public final void notifyListeners(int method) {
        if (listeners != null) {
            listeners.dispatch(method, this);
        }
    }
}
