/*
 * Keeps one FlagState entry per RowUpdateListener, each holding a flag mask, and delivers updates
 * only to entries whose mask matches the dispatched flags. Subscribing and removing adjust masks
 * through the FlagState methods, and an entry is dropped once it has no flag left. Mutators take
 * the object lock, while dispatch locks only to copy the list and calls listeners outside it.
 */
package com.velvalix.shared.ui2;

import java.util.LinkedList;
import java.util.ListIterator;

public class ObservableHandler {

    private LinkedList observers = null;

    final public synchronized void subscribe(RowUpdateListener task) {
        Asserts.assertWithMessage(task != null, null);
        addObserver(task, -1);
    }

    /**
     * Listeners are matched by identity, so re-adding the same object passes the new flags to its
     * existing entry instead of adding a second one; subscribe passes -1, which has every bit set.
     */
    final public synchronized void addObserver(RowUpdateListener task, int flags) {
        Asserts.assertWithMessage(task != null, null);
        FlagState observer;
        if((observer = findEntry(task)) != null) {
            observer.setFlags(flags);
        } else {
            observer = new FlagState(this, task, flags);
            observers.add(observer);
        }
    }

    final public synchronized void removeObserver(RowUpdateListener task) {
        Asserts.assertWithMessage(task != null, null);
        removeObserver(task, -1);
    }

    /**
     * Clears only the given flags; the entry and its listener go away once hasAnyFlag reports none
     * left, and the one-argument form passes -1 to clear with every bit.
     */
    final public synchronized void removeObserver(RowUpdateListener task, int flags) {
        Asserts.assertWithMessage(task != null, null);
        FlagState flagstate;
        if((flagstate = findEntry(task)) != null) {
            flagstate.clearFlags(flags);
            if(!flagstate.hasAnyFlag())
                observers.remove(flagstate);
        }
    }

    /**
     * Applies the same clearing to every entry, removing through the iterator so the walk over the
     * list stays valid.
     */
    final public synchronized void decrementAll(int flags) {
        FlagState observer = null;
        ListIterator li = observers.listIterator();
        while(li.hasNext()) {
            observer = (FlagState)li.next();
            observer.clearFlags(flags);
            if(!observer.hasAnyFlag())
                li.remove();
        }
    }

    final public synchronized void clear() {
        observers.clear();
    }

    final public void dispatch(int flags, Object update) {
        // Runs unsynchronized over a clone taken under the lock. Listeners may subscribe or unsubscribe during dispatch
        // without disturbing the loop, and their changes take effect from the next dispatch.
        final LinkedList copy;
        synchronized(this) {
            copy = (LinkedList)observers.clone();
        }
        FlagState observer = null;
        ListIterator li = copy.listIterator();
        while(li.hasNext()) {
            observer = (FlagState)li.next();
            if(observer.hasFlags(flags))
                observer.dispatch(flags, update);
        }
    }

    final public int size() {
        return observers.size();
    }

    public String toString() {
        String result = "|||ObservableHandler|||\n";
        FlagState observer = null;
        ListIterator li = observers.listIterator();
        while(li.hasNext()) {
            observer = (FlagState)li.next();
            result = result + observer + " \n";
        }
        return result;
    }

    /**
     * Compares with ==, not equals, so two equal but distinct listeners get separate entries;
     * returns null when none matches.
     */
    final private FlagState findEntry(RowUpdateListener task) {
        FlagState observer = null;
        ListIterator li = observers.listIterator();
        while(li.hasNext()) {
            observer = (FlagState)li.next();
            if(task == observer.getTask())
                return observer;
        }
        return null;
    }

    public ObservableHandler() {
        observers = new LinkedList();
    }
}
