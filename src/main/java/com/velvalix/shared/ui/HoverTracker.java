/*
 * Sets the overview panel's highlight flag on mouse entry when the panel's isNearEdge accepts the
 * point, and clears it on exit. It repaints after each change so the new flag is drawn.
 */
package com.velvalix.shared.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HoverTracker extends MouseAdapter {
    private OverviewPanel owner;

    HoverTracker(OverviewPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        ((OverviewPanel) owner).highlight = ((OverviewPanel) owner).isNearEdge(e.getPoint());
        owner.repaint();
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        ((OverviewPanel) owner).highlight = false;
        owner.repaint();
    }
}
