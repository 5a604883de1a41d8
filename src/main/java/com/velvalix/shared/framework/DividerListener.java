package com.velvalix.shared.framework;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Keeps the features-visible setting in step with the position of the
 * split pane divider.
 */
final class DividerListener implements ComponentListener {

  private MainFrame owner;

  /**
   * Constructor
   *
   * @param owner The main frame we are working on.
   */
  DividerListener(MainFrame owner) {
    this.owner = owner;
  }

  /**
   * Does nothing.
   *
   * @param event The event that spawned this task.
   */
  public final void componentShown(ComponentEvent event) {
  }

  /**
   * Does nothing.
   *
   * @param event The event that spawned this task.
   */
  public final void componentHidden(ComponentEvent event) { 
  }

  /**
   * Does nothing.
   *
   * @param event The event that spawned this task.
   */
  public final void componentMoved(ComponentEvent event) {
  }

  /**
   * Handles proper setting of the geographical map view checkbox when the 
   * view is made invisible by dragging the split pane divider all the way
   * to the left, or visible again by dragging it back.
   *
   * @param event The event that spawned this task.
   */
  public final void componentResized(ComponentEvent event) {
    
    // A divider location of 0 or 1 counts as collapsed, and 2 or more counts as open. Each branch
    // fires only when the setting disagrees, so repeated resize events do nothing.
    if (owner.featuresVisible && 
        owner.splitPane.getDividerLocation() <= 1) {

      // The change goes through settings rather than writing featuresVisible here.
      owner.settings.setFeatureColumns(false); 
     
    } else if (!owner.featuresVisible && 
               owner.splitPane.getDividerLocation() > 1) {

      owner.settings.setFeatureColumns(true);
    }
  }
}
