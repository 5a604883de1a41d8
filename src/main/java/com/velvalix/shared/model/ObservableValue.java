package com.velvalix.shared.model;

import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * An observable object that holds a simple value. You can flip the value at any
 * time to cause all listeners to be updated. The object passed back through the
 * RowUpdateListeners will always be this object. You can check what the value
 * is by asking it any time.
 */
public class ObservableValue implements ItemObservable {
    /**
     * The handler always exists here, unlike the lazily created handlers elsewhere.
     */
    private ObservableHandler listeners = new ObservableHandler();

    private Object value;

    /**
     * Set the object's value. This causes all listeners to be notified.
     */
    public final synchronized void setValue(Object value) {
        this.value = value;
        // Listeners are notified on every call, even if the value is unchanged, always with event
        // 2 and this object as origin.
        listeners.dispatch(2, this);
    }

    /**
     * Get the object's value.
     */
    public final synchronized Object getValue() {
        return value;
    }

    public final void attachListener(RowUpdateListener l) {
        listeners.subscribe(l);
    }

    public final void addObserver(RowUpdateListener o, int pos) {
        listeners.addObserver(o, pos);
    }

    public final void removeObserver(RowUpdateListener o) {
        listeners.removeObserver(o);
    }

    public final void removeObserver(RowUpdateListener o, int direction) {
        listeners.removeObserver(o, direction);
    }
}
