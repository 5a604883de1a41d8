/*
 * Posts a command selecting the given contour through MainFrame.runCommand, from its own thread
 * and after a 200 millisecond pause.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SelectContourCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Contour;

final class DelayedPostThread extends Thread {
  private Contour target;

  DelayedPostThread(ContourLayer contourLayer, Contour target) {
    this.target = target;
  }

  @Override
  public final void run() {
    // Sleep first before adding the command.
    try {
      // An interrupt only shortens the pause; the command still runs.
      sleep(200);
    } catch (InterruptedException e) {
    }
    MainFrame.runCommand((Command) new SelectContourCommand(target));
  }
}
