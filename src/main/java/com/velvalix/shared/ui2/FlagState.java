/*
 * Pairs a row-update listener with an int bit mask: callers set, clear and test bits, and dispatch
 * hands an action code and data to the listener.
 */
package com.velvalix.shared.ui2;

final class FlagState {

    private RowUpdateListener task = null;
    private int flags = 0;

    public FlagState(ObservableHandler manager, RowUpdateListener task, int flags) {
        this.task = task;
        this.flags = flags;
    }

    /**
     * True only when every bit of the argument is set: with flags 0b101, argument 0b100 gives true
     * and 0b110 gives false. An argument of 0 always gives true.
     */
    public final boolean hasFlags(int flags) {
        if ((this.flags & flags) == flags) {
            return true;
        } else {
            return false;
        }
    }

    public final void setFlags(int flags) {
        this.flags |= flags;
    }

    public final void clearFlags(int flags) {
        // Clears only the given bits and leaves the others as they were.
        this.flags = this.flags & ~flags;
    }

    public final boolean hasAnyFlag() {
        if (this.flags != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void dispatch(int action, Object data) {
        // Forwards straight to the task's update.
        this.task.update(action, data);
    }

    @Override
    public final String toString() {
        return this.task + " | " + this.flags;
    }

    public final RowUpdateListener getTask() {
        return this.task;
    }

}
