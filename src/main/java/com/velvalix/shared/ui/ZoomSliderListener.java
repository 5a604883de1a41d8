/*
 * Change listener that resizes the overview panel's view rectangle to the square size for the zoom
 * slider value, keeping its center.
 */
package com.velvalix.shared.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ZoomSliderListener implements ChangeListener {
	
	private ThumbNailTool overview = null;
	
	public ZoomSliderListener(ThumbNailTool overview) {
		this.overview = overview;
	}
	
	/** respond to changes in the zoom slider value */
	public final void stateChanged(ChangeEvent e) {
		
		//resize the overview viewport rectangle
		Dimension dim = ThumbNailTool.squareDimension(overview.zoomSlider.getValue());
		Rectangle bounds = new Rectangle(overview.overview.getViewArea());
		if (dim.width != bounds.width || dim.height != bounds.height) {
			// grow adds half the size difference on each side. Width 8000 growing to 10000 adds
			// 1000 per side and moves x left by 1000; an odd difference loses one unit to integer
			// division.
			bounds.grow((dim.width - bounds.width) /2, (dim.height - bounds.height) /2);
			overview.overview.setViewArea(bounds);
			overview.overview.repaint();
		}
	}
}
