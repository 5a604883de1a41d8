/*
 * Defers a highlight update for a LocatorLayer: setPendingBounds stores a rectangle, and each
 * action event copies it into the layer, marks the layer dirty, lifts its suppression and asks
 * MainFrame to render.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.framework.MainFrame;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HighlightTimerListener implements ActionListener {
  private Rectangle pendingBounds;
  private LocatorLayer layer;

  HighlightTimerListener(LocatorLayer owner) {
    layer = owner;
    pendingBounds = null;
  }

  // Method to repaint the background after a timeout.
  public final void actionPerformed(ActionEvent e) {
    Rectangle newBounds = pendingBounds;
    // A null pending rectangle makes recompute clear the line points, so nothing is drawn.
    layer.highlightBounds = newBounds;
    layer.dirty = true;
    layer.suppressed = false;
    // Now repaint for real.
    MainFrame.getInstance().render();
  }

  public final void setPendingBounds(Rectangle rect) {
    pendingBounds = rect;
  }
}
