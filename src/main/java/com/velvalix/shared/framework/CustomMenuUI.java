package com.velvalix.shared.framework;

import javax.swing.JComponent;
import javax.swing.event.MenuKeyListener;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Menu UI that installs an IgnoringMenuKeyListener as its key listener.
 */
final class CustomMenuUI extends BasicMenuUI {
  
  CustomMenuUI(MainFrame owner) {
  }
  
  /**
   * Replaces the key listener BasicMenuUI would create with an IgnoringMenuKeyListener bound to
   * this UI.
   */
  @Override
  protected final MenuKeyListener createMenuKeyListener(JComponent m){
    return new IgnoringMenuKeyListener(this);
  }
}
