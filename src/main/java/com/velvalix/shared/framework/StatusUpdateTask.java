package com.velvalix.shared.framework;

/**
 * Updates the text in the status display.
 */
final class StatusUpdateTask implements Runnable {
  
  private String status;

  /**
   * Constructor
   *
   * @param status The status update information we want to see printed onto
   *               the status display.
   */
  StatusUpdateTask(String status) {
    this.status = status;
  }

  /**
   * Runs the status display update task.
   */
  public final void run() {
    // Reads the static MainFrame.instance when run, so the frame must exist by then.
    MainFrame.instance.messages.setLabel(status);
  }
}
