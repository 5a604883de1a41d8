/*
 * Keeps the default-extension field in step with the 'always use' check box: when the box is
 * checked the field is editable, black on white; otherwise it is read-only and grayed.
 */
package com.velvalix.shared.framework.win32;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AlwaysUseToggleListener implements ActionListener
{
  private ViewWithDialog owner;

  AlwaysUseToggleListener(ViewWithDialog owner)
  {
    this.owner = owner;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    boolean enabled = owner.alwaysUseBox.isSelected();
    owner.extensionField.setEditable(enabled);
    owner.extensionField.setBackground(enabled ? Color.white : Color.lightGray);
    owner.extensionField.setForeground(enabled ? Color.black : Color.gray);
    owner.extensionField.repaint();
  }
}
