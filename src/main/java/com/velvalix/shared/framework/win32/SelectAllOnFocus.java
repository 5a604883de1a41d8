/*
 * Focus listener that selects all the text of whichever text component gained focus, so one
 * instance can serve several fields; the owner argument is ignored.
 */
package com.velvalix.shared.framework.win32;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

final class SelectAllOnFocus extends FocusAdapter
{
  SelectAllOnFocus(ViewWithDialog owner) {}

  public final void focusGained(FocusEvent e)
  {
    if (e.getSource() instanceof JTextComponent)
    {
      ((JTextComponent) e.getSource()).selectAll();
    }
  }
}
