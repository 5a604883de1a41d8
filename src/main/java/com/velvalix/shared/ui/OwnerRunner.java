package com.velvalix.shared.ui;

final class OwnerRunner extends Thread {

  private StartThreadListener owner;

  /**
   * Creates a new thread that runs the owner's task.
   */
  OwnerRunner(StartThreadListener owner) {
    super();
    this.owner = owner;
  }

  /**
   * Called by Thread.start().
   */
  @Override
  public final void run() {
    // Runs the task on this new thread, not on the event thread.
    owner.findTool.showFindWindow();
  }
}
