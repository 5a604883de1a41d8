/*
 * Loads a parent panel's children on a separate thread: while the context is not ready it
 * publishes the current list with event 64 and waits, then stores the final list and announces it
 * with events 1 and 65.
 */
package com.velvalix.shared.model;

final class CancellableWorker extends Thread {
  private ParentPanel parent;
  /**
   * Volatile so that a cancel from another thread is seen by run.
   */
  private volatile boolean cancelled;

  CancellableWorker(ParentPanel dataModel) {
    parent = dataModel;
  }

  public final void start() {
    cancelled = false;
    ++ParentPanel.counter;
    super.start();
  }

  public final void cancel() {
    cancelled = true;
  }

  /**
   * Determine the children whose labels need to be downloaded
   */
  public final void run() {
    if (cancelled) {
      return;
    }

    if (!parent.context.isReady()) {
      ChildEntry[] tempNodes = parent.context.getChildren();
      parent.notifyObservers(64, tempNodes);
      parent.context.waitUntilReady();
    }

    if (cancelled) {
      return;
    }

    ChildEntry[] tempNodes = parent.context.getChildren();
    parent.setNodes(tempNodes);
    parent.notifyObservers(1, parent.nodes);
    parent.postEvent(65);
    parent.nodeLoader = null;
  }
}
