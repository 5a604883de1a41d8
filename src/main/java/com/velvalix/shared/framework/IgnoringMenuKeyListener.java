/*
 * Menu key listener whose callbacks all do nothing, so menu key events reaching it cause no
 * action; the constructor ignores its argument.
 */
package com.velvalix.shared.framework;

import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

final class IgnoringMenuKeyListener implements MenuKeyListener
{
  IgnoringMenuKeyListener(CustomMenuUI menuUI) {}

  public final void menuKeyTyped(MenuKeyEvent e)
  {
  }

  public final void menuKeyPressed(MenuKeyEvent e)
  {
  }

  public final void menuKeyReleased(MenuKeyEvent e)
  {
  }
}
