/*
 * Blocks callers of await until this listener, registered on the scheduler under the given key,
 * has received count updates. It then wakes every waiter and unregisters itself.
 */
package com.velvalix.shared.ui2;

public final class LatchCounter implements RowUpdateListener {

    private ItemObservable scheduler;
    private int key;

    private int count;
    private boolean done = false;

    public LatchCounter(ItemObservable scheduler, int key, int count) {
        this.scheduler = scheduler;
        this.key = key;
        this.count = count;
        this.scheduler.addObserver(this, this.key);
    }

    public final synchronized void await() {
        // Checks done again after every wake, so a thread proceeds only once the latch is
        // released.
        while (!done) {
            InterruptibleThread.await(this);
        }
    }

    public synchronized final void update(int eventType, Object item) {
        this.count--;
        // Releases only on the update that brings count to exactly zero; with a count of 3, the
        // third update releases.
        if (this.count == 0) {
            this.done = true;
            this.notifyAll();
            this.scheduler.removeObserver(this, this.key);
        }
    }

}
