package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Vector;

/**
 * ActiveSetTracker keeps a list of ProgressItems, one of which is the current
 * item whose progress is reported.
 * 
 */

public final class ActiveSetTracker implements ItemObservable {
    /** Object(s) that listen to this one. */
    private ObservableHandler listeners = new ObservableHandler();

    /** There are a succession of progress meters. */
    private Vector items = new Vector();

    /** Pointer to the current item. */
    private ProgressItem current = null;

    public final synchronized ProgressItem addItem() {
        ProgressItem out = new ProgressItem(this);

        // If it's the first one, make it current.
        if (items.size() == 0) {
            // Only the first item added while the list is empty becomes current. The current item
            // changes only when it is removed.
            current = out;
        }

        items.addElement(out);
        return out;
    }

    public final synchronized void removeItem(ProgressItem x) {
        Asserts.assertWithMessage(x != null, null);
        items.removeElement(x);

        if (current == x) {
            if (items.size() > 0) {
                // When the current item is removed, the oldest remaining item takes its place.
                current = (ProgressItem) items.elementAt(0);
                fireEvent(2, this);
            } else {
                current = null;
                fireEvent(2, this);
            }
        }
    }

    public final synchronized void onItemChanged(ProgressItem x) {
        Asserts.assertWithMessage(x != null, null);

        // Changes to items that are not current notify no one.
        if (current == x) {
            fireEvent(2, this);
        }
    }

    public final synchronized double getCurrentLevel() {
        // With no items the level is 0.0.
        if (current != null)
            return current.getProgress();
        else
            return 0.0;
    }

    public final void addObserver(RowUpdateListener obs, int flags) {
        listeners.addObserver(obs, flags);
    }

    public final void removeObserver(RowUpdateListener obs) {
        listeners.removeObserver(obs);
    }

    public final void removeObserver(RowUpdateListener obs, int flags) {
        listeners.removeObserver(obs, flags);
    }

    private void fireEvent(int e, Object b) {
        // The event code e is ignored, and listeners always receive 2.
        listeners.dispatch(2, b);
    }

}
