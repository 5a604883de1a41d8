/*
 * Mouse listener that prints each mouse-press event to standard output with a GlassPane prefix; it
 * ignores all other mouse events.
 */
package com.velvalix.shared.framework;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GlassPaneLogger extends MouseAdapter {
	GlassPaneLogger(MainFrame mainFrame) {
		// nested class constructor
	}

	public final void mousePressed(MouseEvent mouseEvent) {
		System.out.println("GlassPane: " + mouseEvent);
	}
}
