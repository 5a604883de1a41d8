/*
 * While the owner's startPoint is set, each mouse move, reduced by the host margin on both axes,
 * is turned into a layer point and stored as endPoint under endLock, and the host is repainted.
 * Every move also updates the cursor.
 */
package com.velvalix.publisher.labels;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Tracks the rubber band. */

final class MouseMoveHandler
extends MouseMotionAdapter {
  private int
    padding;
  private SelectionLayer
    owner;

  MouseMoveHandler(SelectionLayer owner) {
    super();
    this.owner = owner;
    // The margin is read once, so later margin changes are not seen here.
    padding = this.owner.getHost().getMargin();
  }

  @Override
  public final void mouseMoved(MouseEvent event) {
    Point localPoint;

    owner.updateCursor((InputEvent)event);
    if(owner.startPoint != null) {
      localPoint = new Point(event.getPoint().x, event.getPoint().y);
      localPoint.translate(-padding, -padding);
      synchronized(owner.endLock) {
        owner.endPoint = owner.toLayerPoint(localPoint);
      }

      owner.getHost().repaint();
    }
  }
}
