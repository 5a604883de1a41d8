/*
 * When run, rebuilds the given GroupTool's menus by calling its refreshMenus.
 */
package com.velvalix.shared.ui;

public final class RefreshMenuTask implements Runnable {
  private GroupTool menu;

  public RefreshMenuTask(GroupTool m) {
    menu = m;
  }

  public final void run() {
    menu.refreshMenus();
  }
}
