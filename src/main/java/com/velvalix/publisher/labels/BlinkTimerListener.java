/*
 * Advances the owner's dash phase on every second timer tick, because armed flips on each tick,
 * wraps it at the length of dashStrokes, repaints the host, and stops the owner's timer once
 * startPoint is null.
 */
package com.velvalix.publisher.labels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Blinks the rubber band. */

final class BlinkTimerListener
implements ActionListener {
  private SelectionLayer
    owner;

  BlinkTimerListener(SelectionLayer owner) {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent event) {
    if(owner.startPoint == null) {
      owner.timer.stop();
    }
    // The stop at the start still lets this tick finish, so one more phase step and repaint can
    // happen after the band is gone.
    if(!owner.armed) {
      ++owner.dashPhase;
      if(owner.dashPhase == owner.dashStrokes.length) {
        owner.dashPhase = 0;
      }
      owner.getHost().repaint();
    }
    owner.armed = !owner.armed;
  }
}
