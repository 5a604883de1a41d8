package com.velvalix.shared.ui;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Brings a table row's rectangle into view, the same way update does for a newly added group.
 */
final class ScrollToRectTask implements Runnable {
    private GroupDialog owner;
    private Rectangle rect;

    ScrollToRectTask(GroupDialog owner, Rectangle rect) {
        this.owner = owner;
        this.rect = rect;
    }

    @Override
    public final void run() {
        if (rect.y >= owner.scrollPane.getViewport().getViewPosition().y) {
            owner.scrollPane.getViewport().scrollRectToVisible(rect);
        } else {
            owner.scrollPane.getViewport().setViewPosition(new Point(rect.x, rect.y));
        }
    }
}
