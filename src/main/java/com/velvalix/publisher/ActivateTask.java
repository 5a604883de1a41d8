/*
 * Runnable that brings the shared main frame in front of other windows.
 */
package com.velvalix.publisher;

import com.velvalix.shared.framework.MainFrame;

final class ActivateTask
  implements Runnable
{
  ActivateTask(PublisherApplet applet) {}
  
  public final void run() {
    MainFrame.getInstance().toFront();
  }
}
