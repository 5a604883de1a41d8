package com.velvalix.shared.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class PointerTracker extends MouseMotionAdapter {
    private OverviewPanel owner;

    PointerTracker(OverviewPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        // The motion half of HoverTracker: the rectangle is highlighted while the pointer is on
        // its draggable border.
        ((OverviewPanel) owner).highlight = ((OverviewPanel) owner).isNearEdge(e.getPoint());
        owner.repaint();
    }
}
