/*
 * Cancel button action: marks the dialog cancelled and hides it, which lets the modal setVisible
 * call return.
 */
package com.velvalix.shared.framework.win32;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener
{
  private ViewWithDialog owner;

  CancelListener(ViewWithDialog owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    owner.cancelled = true;
    owner.setVisible(false);
  }
}
