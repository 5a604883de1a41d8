package com.velvalix.shared.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * When the zoom slider is let go, the map view is zoomed to the slider's value.
 */
final class SliderReleaseListener extends MouseAdapter {

    private ThumbNailTool owner;

    SliderReleaseListener(ThumbNailTool owner) {
        this.owner = owner;
    }

    public final void mouseReleased(MouseEvent e) {
        owner.zoomTo(owner.zoomSlider.getValue());
    }
}
