package com.velvalix.shared.framework;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Changes the width of the window by one pixel whenever it is 
 * deiconified or iconified, so that its components are laid out again.
 */
final class WindowResizeAdapter extends WindowAdapter {
  
  private MainFrame owner;

  /**
   * Constructor
   *
   * @param owner The main frame we are working with.
   */
  WindowResizeAdapter(MainFrame owner) {
    this.owner = owner;
  }

  /**
   * Widens the main window by one pixel when deiconified.
   *
   * @param event The event that spawned this task.
   */
  @Override
  public final void windowDeiconified(WindowEvent event) {
    // Deiconify adds back the pixel removed on iconify. For example, a width of 800 goes to 799
    // and then back to 800. The size change forces a new layout.
    owner.setSize(owner.getSize().width + 1, owner.getSize().height);
  }

  /**
   * Narrows the main window by one pixel when iconified.
   *
   * @param event The event that spawned this task.
   */
  @Override
  public final void windowIconified(WindowEvent event) {
    // If the window is resized while iconified, the widths no longer return to the same value.
    owner.setSize(owner.getSize().width - 1, owner.getSize().height);
  }
}
