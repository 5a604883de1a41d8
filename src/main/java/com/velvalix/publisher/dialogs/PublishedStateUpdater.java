package com.velvalix.publisher.dialogs;

/**
 * Update the state of the publish checkbox .
 * 
 * 
 */
final class PublishedStateUpdater implements Runnable {
  /**
   * Our Dialog.
   */
  private TimeSliceDialog2 panel;

  /**
   * Constructor.
   * 
   * @param panel The TimeSlice properties dialog
   */
  PublishedStateUpdater(TimeSliceDialog2 panel) {
    this.panel = panel;
  }

  /**
   * Set the new published state for the checkbox.
   */
  public final void run() {
    // Reads the slice's published flag directly.
    panel.publishCheckBox.setSelected(panel.timeSlice.isPublished());
  }
}
