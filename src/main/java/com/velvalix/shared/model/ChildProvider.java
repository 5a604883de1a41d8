/*
 * Tracks whether an asynchronously filled list of child entries for one id is ready. Subclasses
 * supply getChildren and call setReady once loaded, which wakes threads blocked in waitUntilReady;
 * cancel wakes them without marking ready, and restore puts readiness back to the constructor's
 * value. addChildren is a helper that turns an id array into entries while dropping duplicates.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.ui2.InterruptibleThread;

import java.util.HashSet;
import java.util.Vector;

public abstract class ChildProvider {
    private int id;
    private boolean ready;
    private boolean initialReady;
    private boolean cancelled;

    public ChildProvider(int id, boolean alreadyLoaded) {
        this.id = id;
        this.ready = alreadyLoaded;
        // Kept so restore can undo readiness set later by setReady.
        this.initialReady = alreadyLoaded;
    }

    public final int getId() {
        return this.id;
    }

    public abstract ChildEntry[] getChildren();

    public synchronized void restore() {
        this.ready = this.initialReady;
    }

    protected final synchronized void setReady(boolean isReady) {
        this.ready = true;
        this.notifyAll();
    }

    public final synchronized boolean isReady() {
        return this.ready;
    }

    public final synchronized void cancel() {
        this.cancelled = true;
        this.notifyAll();
    }

    public final synchronized void waitUntilReady() {
        // cancelled is cleared on entry, so a cancel made before this call does not stop the wait;
        // only one made while waiting ends it early. setReady and cancel both notifyAll to end
        // each await.
        for(this.cancelled = false; !this.isReady() && !this.cancelled; InterruptibleThread.await(this)) {
            ;
        }

    }

    /**
     * ids is shared across calls, so duplicates across several arrays are dropped too: children
     * {5, 7, 5} with an empty set adds entries for 5 and 7 only, each with column 0 and depth as
     * the third argument.
     */
    protected static void addChildren(Vector result, HashSet ids, int[] children, int depth) {
        int i = 0;

        while(i < children.length) {
            Integer nextId = new Integer(children[i]);
            if (!ids.contains(nextId)) {
                ids.add(nextId);
                result.addElement(new ChildEntry(children[i], (byte)0, depth));
            }

            ++i;
        }

    }
}
