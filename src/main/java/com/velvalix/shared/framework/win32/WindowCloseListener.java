/*
 * Treats closing the dialog window as Cancel: sets cancelled and hides the dialog so its modal
 * show returns.
 */
package com.velvalix.shared.framework.win32;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{
  private ViewWithDialog owner;

  WindowCloseListener(ViewWithDialog owner)
  {
    this.owner = owner;
  }

  public final void windowClosing(WindowEvent e)
  {
    owner.cancelled = true;
    owner.setVisible(false);
  }
}
