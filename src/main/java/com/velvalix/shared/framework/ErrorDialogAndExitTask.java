package com.velvalix.shared.framework;

import com.velvalix.shared.Application;

import javax.swing.JOptionPane;

/**
 * Displays an error dialog and then quits the application.
 */
final class ErrorDialogAndExitTask implements Runnable {
  
  private Object message;
  private String title;

  /**
   * Constructor
   *
   * @param message The message to show in the dialog.
   * @param title   The title to give the dialog.
   */
  ErrorDialogAndExitTask(Object message, String title) {
    this.message = message;
    this.title = title;
  }

  /**
   * Displays the error message dialog and exits.
   */
  public final void run() {
    // showMessageDialog is modal and returns only after the user closes the dialog. The exit with
    // status 1 therefore follows dismissal.
    JOptionPane.showMessageDialog(MainFrame.getActiveWindow(), message, title, 
      JOptionPane.ERROR_MESSAGE);

    Application.exit(1);
  }
}
