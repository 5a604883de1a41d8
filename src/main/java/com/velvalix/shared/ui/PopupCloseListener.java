package com.velvalix.shared.ui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Rebuilds the group tool's menus when its popup closes, so the recent groups are in order the
 * next time it opens.
 */
final class PopupCloseListener implements PopupMenuListener {

  private GroupTool owner;

  PopupCloseListener(GroupTool owner) {
    this.owner = owner;
  }

  public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
  }

  public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    owner.refreshMenus();
  }

  public final void popupMenuCanceled(PopupMenuEvent e) {
  }
}
