/*
 * Runnable that passes its stored message string to MainFrame.openFile when run on the Swing event
 * thread.
 */
package com.velvalix.publisher;

import com.velvalix.shared.framework.MainFrame;

final class StatusMessageTask
  implements Runnable
{
  private String message;
  
  StatusMessageTask(PublisherApplet applet, String message) {
    this.message = message;
  }
  
  public final void run() {
    MainFrame.openFile(this.message);
  }
}
