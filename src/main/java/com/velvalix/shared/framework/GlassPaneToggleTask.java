package com.velvalix.shared.framework;

import com.velvalix.shared.ui.Tool;

import java.awt.Cursor;
import java.util.Enumeration;

/**
 * Shows or hides the glass pane and activates or deactivates the views
 * in one task.
 */
final class GlassPaneToggleTask implements Runnable {
  
  private boolean visible;
  private MainFrame owner;

  /**
   * Constructor
   *
   * @param owner   The owner of this task.
   * @param visible true - make glass pane visible, false - invisible.
   */
  GlassPaneToggleTask(MainFrame owner, boolean visible) { 
    this.owner = owner;
    this.visible = visible;
  }

  /**
   * Runs the task to toggle the glass pane visibility.
   */
  public final void run() {

    // Showing the pane sets the wait cursor and adds the mouse handler, and hiding undoes both.
    // Showing twice without hiding in between adds the handler twice.
    if (visible) {
      owner.getGlassPane().setVisible(true);
      owner.getGlassPane().requestFocus();
      owner.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      owner.getGlassPane().addMouseListener(owner.mouseHandler);
   
    } else {
      owner.getGlassPane().setVisible(false);
      owner.getGlassPane().setCursor(Cursor.getDefaultCursor());
      owner.getGlassPane().removeMouseListener(owner.mouseHandler);
    }
  
    // Every view is set active when the pane is shown and inactive when it is hidden. Each element
    // must be a Tool, or the cast fails.
    Enumeration views = owner.getViews(); 
    while (views.hasMoreElements()) {
      ((Tool) views.nextElement()).setActive(visible);
     
    }
  }
}
