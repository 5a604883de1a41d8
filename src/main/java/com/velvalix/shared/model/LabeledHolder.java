/*
 * Keeps one label string and reports each change through an ObservableHandler that also tracks
 * per-row observers.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class LabeledHolder implements ItemObservable {

    private String label;

    private ObservableHandler listeners = new ObservableHandler();

    /**
     * Dispatches change type 2 on every call, even when the label is unchanged, while still
     * holding this object's lock.
     */
    public final synchronized void setLabel(String label) {
        this.label = label;
        listeners.dispatch(2, this);
    }

    public final synchronized String getLabel() {
        return label;
    }

    /**
     * Plain listeners are subscribed without a row; addObserver registers one tied to a row.
     */
    public final void addListener(RowUpdateListener l) {
        listeners.subscribe(l);
    }

    public final void addObserver(RowUpdateListener l, int row) {
        listeners.addObserver(l, row);
    }

    public final void removeObserver(RowUpdateListener l) {
        listeners.removeObserver(l);
    }

    public final void removeObserver(RowUpdateListener l, int newRow) {
        listeners.removeObserver(l, newRow);
    }
}
