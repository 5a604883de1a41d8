package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSlider;

/**
 * This is the ActionListener for the buttons that sets the level of the
 * slider to a minimum or maximum value.
 */
final class SliderButtonListener implements java.awt.event.ActionListener {

  private ThumbNailTool owner;
  private JButton button;

  /**
   * Creates a new listener tied to a thumbnail tool.
   */
  public SliderButtonListener(ThumbNailTool owner, JButton button) {
    this.owner = owner;
    this.button = button;
  }

  /**
   * Adjusts the slider based on the action of the button.
   */
  public final void actionPerformed(java.awt.event.ActionEvent event) {
    // zoomTo gets the same bound the slider is set to, so both agree even if the slider
    // fires no change.
    JSlider slider = owner.zoomSlider;

    // Compared by identity with the owner's buttons; any other button does nothing.
    if (button == owner.zoomMaxButton) {
      slider.setValue(slider.getMaximum());
      owner.zoomTo(slider.getMaximum());
    }
    else if (button == owner.zoomBaseButton) {
      slider.setValue(slider.getMinimum());
      owner.zoomTo(slider.getMinimum());
    }
  }
}
