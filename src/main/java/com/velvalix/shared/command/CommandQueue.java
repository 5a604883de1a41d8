package com.velvalix.shared.command;

import com.velvalix.shared.Application;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HistoryList;
import com.velvalix.shared.ui2.InterruptibleThread;

/**
 *  The command manager runs submitted commands one at a time on its own
 *  thread and keeps the undo history. Only one instance of this class may
 *  exist at any given time.
 */
public final class CommandQueue implements java.lang.Runnable {
    /**
     * Worker thread that executes run().
     */
    private java.lang.Thread a;

    /**
     * Undo history. Reads and writes from undo, redo and the query methods synchronize on it.
     */
    private HistoryList b;

    /**
     *  List of pending commands
     */
    private java.util.Vector c;

    /**
     *  Current command being executed
     */
    private com.velvalix.shared.command.Command d;

    /**
     *  Keep track of the singleton instance
     */
    private static com.velvalix.shared.command.CommandQueue e;

    /**
     *  Becomes true when one UNDO too many is triggered
     */
    private boolean f = false;

    /**
     * Asserts that no other instance is registered, then registers this one as the value
     * getInstance returns.
     */
    private CommandQueue(int c) {
        a = new InterruptibleThread(this);
        a.start();
        this.c = new java.util.Vector(5);
        b = new HistoryList(10);
        Asserts.assertWithMessage(e == null, "Singleton Instance Violated.");
        e = this;
    }

    /**
     *  Create a new command manager
     */
    public CommandQueue() {
        this(10);
    }

    /**
     *  Permits resetting the singleton instance
     */
    public final void destroy() {
        // Clears state and unregisters, so a new CommandQueue may be constructed afterwards.
        clear();
        a.interrupt();
        Asserts.assertWithMessage(e != null, "Nothing to destroy");
        e = null;
    }

    /**
     *  Defer the command if necessary. If there is no command being process,
     *  tell the runnable to execute this command
     *
     *@param  command
     *                the command to execute
     */
    public final synchronized void submit(com.velvalix.shared.command.Command command) {
        // Only one submitted command is handed over at a time. Callers block until the worker has
        // finished execute of the previous one.
        while (d != null) {
            InterruptibleThread.await(this);
        }
        d = command;
        notifyAll();
    }

    /**
     *  Is there a command available for UNDO ?
     *
     *@return   true if a command can be undone
     */
    public final boolean canUndo() {
        boolean x = false;
        synchronized (b) {
            x = b.current() != null && !f;
        }
        return x;
    }

    /**
     *  Are there commands available for REDO ?
     *
     *@return   true if a command can be redone
     */
    public final boolean canRedo() {
        boolean x = false;
        synchronized (b) {
            x = b.hasNext() || f;
        }
        return x;
    }

    /**
     *  Find which command is to be undone
     *
     *@return   the current command of the history
     */
    public final com.velvalix.shared.command.Command peekUndo() {
        com.velvalix.shared.command.Command x = null;
        synchronized (b) {
            x = (com.velvalix.shared.command.Command) b.current();
        }
        return x;
    }

    /**
     *  Find from the COMMAND list the next one to REDO without removing it
     *
     *@return   the command to redo
     */
    public final com.velvalix.shared.command.Command peekNext() {
        com.velvalix.shared.command.Command x = null;
        synchronized (b) {
            x = f ? (com.velvalix.shared.command.Command) b.current() : (com.velvalix.shared.command.Command) b.peekNext();
        }
        return x;
    }

    /**
     *  Undo the last possible command, if there is one
     */
    public final synchronized void undo() {
        // Wait for the running command to finish so an undo never overlaps it.
        while (d != null) {
            InterruptibleThread.await(this);
        }
        if (canUndo()) {
            com.velvalix.shared.command.Command x = peekUndo();
            // When back returns null there is no earlier entry. f then marks that the oldest
            // command was undone, so canUndo turns false and redo replays current() instead of the
            // next entry.
            synchronized (b) {
                f = b.back() == null;
            }
            x.unexecute();
        }
    }

    /**
     *  Redo the last command, if possible
     */
    public final synchronized void redo() {
        while (d != null) {
            InterruptibleThread.await(this);
        }
        if (canRedo()) {
            com.velvalix.shared.command.Command x;
            (x = peekNext()).execute();
            // Replaying the oldest command after undoing it leaves the history position where it
            // is, so only f is cleared.
            if (f) {
                f = false;
                return;
            }
            synchronized (b) {
                b.forward();
            }
        }
    }

    /**
     *  Remove a command from the list of pending commands
     *
     *@param  command
     *                the command to remove
     */
    public final void removeCommand(com.velvalix.shared.command.Command command) {
        c.removeElement(command);
    }

    /**
     *  Here runs the command when new command available
     */
    public final synchronized void run() {
        // Worker loop. It sleeps until submit sets d, and an exception during that wait ends the
        // thread.
        while (!Application.isDestroying()) {
            while (d == null) {
                try {
                    InterruptibleThread.await(this);
                }
                catch (java.lang.Exception exception) {
                    return;
                }
            }
            com.velvalix.shared.command.Command command = d;
            java.lang.Object result = null;
            // Walk the pending commands newest first. A command that blocks another cancels and
            // drops it. A compatible pair waits, polling every 100 ms, until the other has left
            // the pending list.
            for (int i = c.size() - 1; i >= 0; i--) {
                com.velvalix.shared.command.Command other;
                try {
                    other = (com.velvalix.shared.command.Command) c.elementAt(i);
                }
                catch (java.lang.ArrayIndexOutOfBoundsException exception) {
                    // The list can shrink between size() and elementAt, so an index that has
                    // vanished is skipped.
                    continue;
                }
                if (command.blocks(other)) {
                    other.cancel();
                    c.removeElement(other);
                }
                if (command.isCompatibleWith(other) || other.isCompatibleWith(command)) {
                    // wait until the other command has left the pending list
                    while (c.indexOf(other) != -1) {
                        try {
                            InterruptibleThread.await(this, 100L);
                        }
                        catch (java.lang.Exception exception) {
                            return;
                        }
                    }
                }
            }
            c.addElement(command);
            if (command.isUndoable()) {
                // A new undoable command after undoing past the oldest entry discards the whole
                // history before recording itself.
                synchronized (b) {
                    if (f) {
                        b.clear();
                    }
                    f = false;
                    b.add(command);
                }
            }
            // A failing command is only logged, so the loop keeps running and d is still cleared.
            try {
                command.execute();
            }
            catch (java.lang.Exception exception) {
                java.lang.System.out.println("Exception during command execution: " + exception);
                exception.printStackTrace();
            }
            // Clearing d and notifying releases submitters and undo/redo callers waiting in their
            // loops. The command stays in the pending list until it calls removeCommand itself.
            d = null;
            notifyAll();
        }
    }

    /**
     *  Are there pending commands ?
     *
     *@return         true if the pending list is not empty
     */
    public final boolean hasPending() {
        if (c.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     *  Find a pending command of the given class
     *
     *@param  cls
     *                the class of the command
     *@return        the first pending command of that class, or null
     */
    public final com.velvalix.shared.command.Command findCommand(java.lang.Class cls) {
        // Matches the exact runtime class only, not subclasses.
        for (int i = 0; i < c.size(); i++) {
            com.velvalix.shared.command.Command x;
            if ((x = (com.velvalix.shared.command.Command) c.elementAt(i)).getClass().equals(cls)) {
                return x;
            }
        }
        return null;
    }

    /**
     *  Drop all pending commands and the undo history
     */
    public final void clear() {
        c.removeAllElements();
        synchronized (b) {
            f = false;
            b.clear();
        }
    }

    /**
     *  Describe the status
     *
     *@return   the history and the current command
     */
    @Override
    public final java.lang.String toString() {
        java.lang.String x = "";
        x = x + b;
        return x + "  CurCom: " + d;
    }

    /**
     *  Retrieve the singleton instance
     *
     *@return   the singleton instance
     */
    public static com.velvalix.shared.command.CommandQueue getInstance() {
        return e;
    }
}
