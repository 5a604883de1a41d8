package com.velvalix.shared.model;

import com.velvalix.shared.message.MapUpdateNoticeMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Tracks the last query position for one Visualization. Position is -1 until a
 * MapUpdateNoticeMessage arrives after attach(), and it goes back to -1 on detach().
 */
public final class QueryTracker implements ItemObservable, MessageListener {
    /**
     * Reference to the parent Visualization that this QueryTracker follows queries
     * for.
     */
    private Visualization owner = null;

    /** The current last query position */
    private int position;

    /**
     * Only the class of this instance is used, as the key that handlers are registered and
     * unregistered under.
     */
    private static MapUpdateNoticeMessage eventKey = new MapUpdateNoticeMessage(2, 1);

    /**
     * Connection this QueryTracker is attached to for query messages, or null
     * when detached.
     * 
     * @see #attach
     * @see #detach
     */
    private ServerConnection listener = null;

    private ObservableHandler listeners = new ObservableHandler();

    /**
     * Instantiate a new QueryTracker for the <CODE>Visualization</CODE> that
     * this is a child of. Call <CODE>attach</CODE> to begin receiving query
     * updates.
     * 
     * @param viz
     *            The parent Visualization that this QueryTracker will be child
     *            of.
     */
    public QueryTracker(Visualization viz) {
        owner = viz;
        position = -1;
    }

    public final void attach() {
        // The connection is kept so detach() unregisters from the same connection that attach()
        // registered with.
        listener = owner.getConnection();
        listener.registerHandler(eventKey.getClass(), this);
    }

    public final synchronized void detach() {
        if (listener != null) {
            listener.unregisterHandler(eventKey.getClass(), this);
            listener = null;
        }
        position = -1;
    }

    public final synchronized void setPosition(int p) {
        position = p;
        // Listeners receive the new position itself as the event code, with this tracker as the
        // origin.
        notifyChange(position);
    }

    public final synchronized int getPosition() {
        return position;
    }

    public final synchronized void onMessage(Message m) {
        Asserts.assertCondition(m instanceof MapUpdateNoticeMessage);
        MapUpdateNoticeMessage mess = (MapUpdateNoticeMessage) m;
        setPosition(mess.getState());

        // The handler removes itself after the first notice, so each attach() takes at most one
        // position update from the connection.
        if (listener != null) {
            listener.removeHandler(this);
        }
    }

    public final synchronized void addObserver(RowUpdateListener obs, int event) {
        if (listeners == null) {
            listeners = new ObservableHandler();
        }
        listeners.addObserver(obs, event);
    }

    public final synchronized void removeObserver(RowUpdateListener toRemove) {
        if (listeners != null) {
            listeners.removeObserver(toRemove);

            // The handler is dropped when its last listener goes; addObserver recreates it and
            // fireEvent does nothing while it is null.
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public final synchronized void removeObserver(RowUpdateListener toMove, int newIndex) {
        if (listeners != null) {
            listeners.removeObserver(toMove, newIndex);

            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    private synchronized void fireEvent(int event, Object origin) {
        if (listeners != null) {
            listeners.dispatch(event, origin);
        }
    }

    private synchronized void notifyChange(int position) {
        fireEvent(position, this);
    }

}
