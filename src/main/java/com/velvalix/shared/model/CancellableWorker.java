package com.velvalix.shared.model;

final class CancellableWorker extends Thread {
  private DocBrowserState parent;
  private boolean cancelled;

  CancellableWorker(DocBrowserState dataModel) {
    parent = dataModel;
  }

  public final void start() {
    cancelled = false;
    ++DocBrowserState.instanceCount;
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

    if (!parent.context.isLoaded()) {
      ChildEntry[] tempNodes = parent.context.getChildren();
      DocBrowserState.requestLoad(parent, 64, tempNodes);
      parent.context.flush();
    }

    if (cancelled) {
      return;
    }

    ChildEntry[] tempNodes = parent.context.getChildren();
    DocBrowserState.setNodes(parent, tempNodes);
    DocBrowserState.requestLoad(parent, 1, parent.nodes);
    DocBrowserState.postEvent(parent, 65);
    DocBrowserState.setSideDocs(parent, null);
  }
}
