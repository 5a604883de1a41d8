package com.velvalix.shared.framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows or hides the features pane when the features menu item changes state.
 */
final class ModeToggleListener implements ActionListener {
  
  private MainFrame owner;

  /** 
   * Constructor
   *
   * @param owner The main frame we are working with.
   */
  ModeToggleListener(MainFrame owner) {
    this.owner = owner;
  } 

  /** 
   * Applies the menu item's state to the features pane if it differs
   * from the current one.
   *
   * @param event The event that spawned this task.
   */
  public final void actionPerformed(ActionEvent event) {

    // Applies the state only when the menu item disagrees with the current setting, so a repeated
    // event does not re-apply the same state.
    if(owner.featuresItem.getState() != owner.featuresVisible) { 
      owner.setFeaturesVisible(owner.featuresItem.getState());
    }
  }
}
