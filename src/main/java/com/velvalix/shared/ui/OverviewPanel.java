/*
 * Shows a tile visualization scaled to the panel and draws the owner viewport's visible area on
 * top as a rectangle, in a normalized space where 0 to 65536 spans the panel on each axis.
 * Pressing near the rectangle's edge starts a drag that moves it locally. On release, a
 * ResizeViewportCommand sends the new area to the owner. A click recenters the view on the click
 * point, and a double click also resizes it from the project's maximum disclosure. setViewArea
 * copies into the held rectangle and getViewArea returns a copy, so callers never share it.
 */
package com.velvalix.shared.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import com.velvalix.shared.command.ResizeViewportCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.Visualization;

/** the OverviewPanel is a viewport that allows the user to navigate the ThumbNailTool for a specific view */
public final class OverviewPanel extends TileViewport {
		TileViewport owner = null;

		private Point dragStart = null;
		private boolean dragging = false;
		private Rectangle viewRect = new Rectangle();
		boolean highlight = false;

		public OverviewPanel(Visualization tiles) {
			super(tiles, 0);

			// The starting view covers the whole normalized space.
			viewRect = new Rectangle(0, 0, 65536, 65536);
			super.setViewArea(viewRect);
			
			addMouseMotionListener(new PointerTracker(this));
			addMouseListener(new HoverTracker(this));
		}


		@Override
		public final void setViewArea(Rectangle r) {
			// The fields are copied into the existing rectangle rather than replacing it, then
			// refresh repaints.
			viewRect.x = r.x;
			viewRect.y = r.y;
			viewRect.width = r.width;
			viewRect.height = r.height;
			refresh();
		}

		@Override
		public final Rectangle getViewArea() {
			return new Rectangle(viewRect);
		}

		@Override
		public final void disposeTiles() {
			super.disposeTiles();
		}


		@Override
		public final void refresh() {
			super.refresh();
			repaint();
		}


		public final void paint(Graphics g5) {
			Graphics g = getBuffer().getGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());

			super.paint(g);

			g.setColor(Color.black);
			// While highlight is set, the view rectangle is drawn in white instead of black.
			if (highlight) g.setColor(Color.white);
			// Maps normalized units to pixels. On a 200-pixel-wide panel, x 16384 becomes
			// 16384*200/65536 = 50, and width 32768 becomes 100-1 = 99, so the outline stays
			// inside its 100-pixel span.
			g.drawRect(
					viewRect.x * getWidth() / 65536,
					viewRect.y * getHeight() / 65536,
					viewRect.width * getWidth() / 65536-1,
					viewRect.height * getHeight() / 65536-1);

			// The whole frame is painted into the buffer first and then copied to the screen in
			// one step.
			g5.drawImage(getBuffer(), 0, 0, this);
			g.dispose();
		}


		public final void mouseDragged(MouseEvent e) {
			if (dragging) {
				Point delta = toNormalizedPoint(e.getPoint());
				// Moves by the change since the previous drag event, then clamps so the rectangle
				// stays within 0 to 65536. For example, x 60000 with width 10000 is pulled back to
				// 55536.
				viewRect.x += delta.x - dragStart.x;
				viewRect.y += delta.y - dragStart.y;
				if (viewRect.x + viewRect.width > 65536) {
					viewRect.x = 65536 - viewRect.width;
				}
				if (viewRect.x < 0)  viewRect.x = 0;
				
				if (viewRect.y + viewRect.height > 65536) {
					viewRect.y = 65536 - viewRect.height;
				}
				if (viewRect.y < 0)  viewRect.y = 0;
				// dragStart advances on every event, so each delta is only the movement since the
				// last event.
				dragStart = delta;

				repaint();
			}
		}


		/** resize overview to the viewport specifies, or to default size (when clicking twice) */
		public final void mouseClicked(MouseEvent e) {
			Point p = toNormalizedPoint(e.getPoint());
			Visualization tiles = MainFrame.getProject();

			//new view centered on click
			Rectangle result = new Rectangle();
			// Centers the current size on the click. A click at x 32768 with width 8192 gives x
			// 28672.
			result.x = p.x - viewRect.width / 2;
			result.y = p.y - viewRect.height / 2;
			result.width = viewRect.width;
			result.height = viewRect.height;

			//if double click, reset the associated viewport to the max disclosure size
			if (e.getClickCount() == 2) {
				// The disclosure is turned into an area, and its square root is the side of a
				// square view with that area.
				double newArea = Visualization.disclosureToArea(tiles.getMaxDisclosure());
				double minSize = Math.sqrt(newArea);
				int finalSize = (int)Math.round(minSize);
				result.width = finalSize;
				result.height = finalSize;
			}

			//resize the view if necessary
			if (!result.equals(viewRect)) {
				// A view spanning the full space runs no command.
				if (!(result.width == 65536 && result.height == 65536)) {
					MainFrame.runCommand(new ResizeViewportCommand(result, owner));
				}
			}
		}



		public final void mousePressed(MouseEvent e) {
			Point p = e.getPoint();
			// Only presses in the band around the rectangle's edge start a drag; presses elsewhere
			// leave dragging false.
			if (isNearEdge(p)) {
				dragging = true;
				dragStart = toNormalizedPoint(p);
			}
		}


		public final void mouseReleased(MouseEvent e) {
			if (dragging) {
				Point delta = toNormalizedPoint(e.getPoint());
				// The last move is applied and the drag state cleared before the command sends the
				// final area to the owner viewport.
				viewRect.x += delta.x - dragStart.x;
				viewRect.y += delta.y - dragStart.y;
				dragStart = null;
				dragging = false;

				MainFrame.runCommand(new ResizeViewportCommand(getViewArea(), owner));
			}
		}



		/** @unused not used for overview panel */
		@Override
		public final void mouseMoved(MouseEvent e) {}

		/** @unused not used for overview panel */
		@Override
		public final void mouseExited(MouseEvent e) {}



		/**
		 * True when pixel point p lies between one pixel outside and two pixels inside the
		 * rectangle's border. With min.x 50 and max.x 150, x values 49 to 52 or 148 to 151 count,
		 * as long as y is within range.
		 */
		boolean isNearEdge(Point p) {
			Point min = fromNormalizedPoint(new Point(viewRect.x, viewRect.y));
			Point max = fromNormalizedPoint(new Point(viewRect.x + viewRect.width, viewRect.y + viewRect.height));

			if (p.x >= min.x - 1 && p.x <= max.x + 1 && p.y >= min.y - 1 && p.y <= max.y + 1) {
				if (p.x <= min.x + 2 || p.x >= max.x - 2 || p.y <= min.y + 2 || p.y >= max.y - 2) {
					return true;
				}
			}
			return false;
		}

	}
