/*
 * Abstract base for commands run through the command queue: subclasses supply execute, unexecute,
 * cancel, blocking rules, undoability and a display name, while the base keeps the progress
 * tracker and a persistence flag.
 */
package com.velvalix.shared.command;

/**
 * Base type for queued commands. Subclasses that assert on the tracker need setTracker called
 * before execute runs.
 */
public abstract class Command {
   com.velvalix.shared.model.ProgressItem tracker = null;
   /**
    * Defaults to true; GroupSelectCommand reads it to decide whether to render and wait for
    * tracker completion.
    */
   boolean persistent = true;
   public abstract void execute();
   public abstract void unexecute();
   public abstract void cancel();
   public abstract boolean blocks(Command other);
   public boolean isCompatibleWith(Command command) {
      return false;
   }
   public abstract boolean isUndoable();
   public abstract String getName();
   public final void setTracker(com.velvalix.shared.model.ProgressItem tracker) {
      this.tracker = tracker;
   }
   public final com.velvalix.shared.model.ProgressItem getTracker() {
      return this.tracker;
   }
   public String toString() {
      return this.getName();
   }
   public void setPersistent(boolean persistent) {
      this.persistent = persistent;
   }
   public final boolean isPersistent() {
      return this.persistent;
   }
}
