package com.velvalix.shared.framework;

import javax.swing.JOptionPane;

/**
 * Displays an error message dialog.
 */
final class MessageDialogTask implements Runnable {

  private Object message;
  private String title;

  /**
   * Constructor
   *
   * @param message The message to show in the dialog.
   * @param title   The title to give the dialog.
   */
  MessageDialogTask(Object message, String title) {
    this.message = message;
    this.title = title;
  }

  /**
   * Runs the display dialog task.
   */
  public final void run() {
    // The dialog is modal. Unlike ErrorDialogAndExitTask, the application keeps running once the
    // dialog is closed.
    JOptionPane.showMessageDialog(MainFrame.getActiveWindow(), 
    message, title, JOptionPane.ERROR_MESSAGE);
  }
}
