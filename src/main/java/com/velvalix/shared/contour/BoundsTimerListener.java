/*
 * Passes the bounds of the host's document view to the LocatorLayer host, either at once or after
 * a quiet period. Row updates apply the bounds immediately. Move and resize events are ignored
 * unless the view is interactive; otherwise they repaint the host once and then feed a single-shot
 * 200 ms Swing Timer that restarts on each event. The host's suppressed flag blocks further
 * synchronous repaints until an immediate update clears it.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

final class BoundsTimerListener extends ComponentAdapter
  implements RowUpdateListener {
  private LocatorLayer host;

  BoundsTimerListener(LocatorLayer host) {
    this.host = host;
  }

  public final void componentMoved(ComponentEvent event) {
    if (!this.host.view.isInteractive()) {
      return;
    }
    updateBounds(this.host.docView.getBounds(), false);
  }

  public final void componentResized(ComponentEvent event) {
    if (!this.host.view.isInteractive()) {
      return;
    }
    updateBounds(this.host.docView.getBounds(), false);
  }

  public final void update(int interest, Object interestData) {
    updateBounds(this.host.docView.getBounds(), true);
  }

  void updateBounds(Rectangle boundsDelta, boolean immediate) {
    if (immediate) {
      this.host.highlightBounds = boundsDelta;
      this.host.dirty = true;
      MainFrame.getInstance().render();
      this.host.suppressed = false;
      return;
    }
    if (!this.host.suppressed) {
      this.host.suppressed = true;

      // getGraphics returns null for a component that is not displayable, hence the check; the
      // Graphics is disposed in finally even if update throws.
      Graphics graphics = this.host.getHost().getGraphics();
      try {
        this.host
          .getHost()
          .update(graphics);
      } finally {
        if (graphics != null) {
          graphics.dispose();
        }
      }
    }

    // Coalesce rapid move/resize events into one delayed update.
    if (this.host.timer == null) {
      // Created on the first deferred update and reused afterwards; with repeats off, each burst
      // of events ends in a single firing.
      this.host.timerListener = new HighlightTimerListener(this.host);
      this.host.timer = new Timer(200,
                                  this.host.timerListener);
      this.host.timer.setRepeats(false);
    }
    this.host.timerListener.setPendingBounds(boundsDelta);

    if (this.host.timer.isRunning())
      this.host.timer.restart();
    else
      this.host.timer.start();
  }
}
