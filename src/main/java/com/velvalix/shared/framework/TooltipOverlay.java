package com.velvalix.shared.framework;

import com.velvalix.shared.model.Visualization;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Canvas view with a decorative border that draws text-bubble annotations
 * and shows HTML tooltips.
 */
public final class TooltipOverlay extends TileViewport {
	String label = null;
	private Point anchor = null;

	String tipText = null;

	int mouseX;
	int mouseY;

	private PanelBorder frameBorder;

	public TooltipOverlay(final Visualization model) {
		// The 7 here matches PanelBorder.BORDERWIDTH. The literal 7 used below for clips, offsets
		// and hit tests must change together with it.
		super(model, 7);
		frameBorder = new PanelBorder();
		setBorder(frameBorder);		

		// Turn on tooltips for this component
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.registerComponent(this);
	}

	// Repaints later on the event dispatch thread.
	private void scheduleRepaint() {
		SwingUtilities.invokeLater(new MouseMotionDispatcher(this));
	}

	// Records the text bubble to draw at the given point.
	public final void onTileRequested(String newLabel, final String newToolTip, int ptX, int ptY) {
		anchor = new Point(ptX,ptY);
		label = newLabel;
		// A new bubble clears tipText, so no tooltip shows until a hover supplies one.
		tipText = null;
		notifyListeners(4,this);
		scheduleRepaint();
	}

	public final void onTileHover(final Point hotScreenPt, String hotLabel, String hotMetadata) {
		if (label != null) {
			// drawTip locks the same label object, so a draw in progress finishes before the
			// anchor and label change.
			synchronized (label) {
				anchor = hotScreenPt;
				label = hotLabel;
			}
		} else {
			anchor = hotScreenPt;
			label = hotLabel;
		}
		if (tipText != null) {
			synchronized (tipText) {
				tipText = hotMetadata;
		}
		} else {
			tipText = hotMetadata;
		}
		scheduleRepaint();
	}

	/**
	 * Drops the bubble and tooltip. It is called on every resize and view-area change because the
	 * anchor is in old pixel coordinates.
	 */
	public final void onBufferReset() {
		anchor = null;
		label = null;
		tipText = null;
		notifyListeners(4,this);
	}

	// Drawing section

	public final void print(Graphics g) {
		// Printing paints directly and skips the back buffer, then runs the same foreground pass
		// as paint.
		super.print(g);

		// -- Render foreground tiles inside the border ---
		g.setClip(7,7,getWidth()-(7 * 2),getHeight()-(7 * 2));
		// Tiles and bubble draw in inner coordinates offset by the border. The translation is
		// undone afterwards, but the clip is not.
		g.translate(7,7);
		// Goes in reverse order, so the tile at index 0 is painted last, on top.
		for (int i = tileCount - 1; i >= 0; i--) {
			if(tiles[i].isActive()) tiles[i].paintBackground(g);
		}
		if(label != null) drawTip(g);
		g.translate( -7,-7);
	}

	public final void paint(Graphics g) {
		// Nothing is drawn until the view is ready.
		if(isContentVisible()) {
			// Redraw the background buffer if needed
			if (isActive()) {
				deactivate();
	
				Graphics bufG = getBuffer().getGraphics();
				bufG.setColor(getBackground());
				bufG.fillRect(0, 0, getWidth(), getHeight());
				super.paint(bufG);
				bufG.dispose();
			}
	
			// -- Render background image stored in the buffer ---
			g.drawImage(getBuffer(), 0, 0, this);
	
			// -- Render foreground tiles inside the border ---
			g.setClip(7,7,getWidth()-(7 * 2),getHeight()-(7 * 2));
			g.translate(7,7);
			for (int i = tileCount - 1; i >= 0; i--) {
				if(tiles[i].isActive()) tiles[i].paintBackground(g);
			}
			if(label != null) drawTip(g);
			g.translate( -7,-7);
		}
	}

	// forward mouse events only from inside the border

	public final void mouseDragged(final MouseEvent e) {
		super.mouseDragged(e);
	}

	public final void mouseClicked(final MouseEvent e) {
		// override to pass on calls from the middle of the canvas
		if(e.getX() >= 7 && e.getX() <= getWidth()-7 
				&& e.getY() >= 7 && e.getY() <= getHeight()-7) {
			super.mouseClicked(e);
		}
	}

	public final void mousePressed(final MouseEvent e) {
		// override to pass on calls from within the canvas
		if(e.getX() >= 7 && e.getX() <= getWidth()-7 && e.getY() >= 7 && e.getY() <= getHeight()-7) {
			super.mousePressed(e);
		}
	}

	public final void mouseReleased(final MouseEvent e) {
		super.mouseReleased(e);
	}

	/**
	 * Enter and wheel events are ignored by this view.
	 */
	public final void mouseEntered(final MouseEvent e) {}

	public final void mouseMoved(final MouseEvent e) {
		// The position is recorded even when the pointer enters over the border.
		mouseX = e.getX();
		mouseY = e.getY();

		// override to pass on calls from the middle of the canvas
		if(e.getX() >= 7 && e.getX() <= getWidth()-7
			&& e.getY() >= 7 && e.getY() <= getHeight()-7) {
			super.mouseMoved(e);
		}
	}

	public final void mouseExited(final MouseEvent e) {
		super.mouseExited(e);
	}

	public final void mouseWheelMoved(final MouseEvent e) {}

	// Lets MouseMotionDispatcher replay a move through this view.
	protected final void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
	}
	
	public final String getToolTipText(MouseEvent e) {
		// Returning null turns the tooltip off. The 300 px table width makes long text wrap.
		if (tipText == null) {
			return null;
		} else {
			return "<HTML>" + "<BODY>" + "<TABLE WIDTH=\"" + 300 + "\">" + "<TR>" + "<TD>"
					+ tipText + "</TD>" + "</TR>" + "</TABLE>" + "</BODY>" + "</HTML>";
		}
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		onBufferReset();
	}

	public final void setViewArea(Rectangle viewComposited) {
		super.setViewArea(viewComposited);
		// The border hatch follows the current view area.
		frameBorder.setBounds(getViewArea());
		onBufferReset();
	}

	/**
	 * Draws a pointer triangle, a black box and a white inner box, then the text. For text 40 px
	 * wide, the box is 50 px wide and 8 px plus the font height tall.
	 */
	private void drawTip(Graphics g) {
		synchronized (label) {
			g.setFont(new Font("Dialog", Font.PLAIN, 9));
			FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
			int d = fontMetrics.stringWidth(label);
			int i = 4;
			int j = 7;
			int k = 1;
			int l = d + 10;
			int i1 = 8;
			i1 += fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent()
					+ fontMetrics.getLeading();

			// flip the bubble to the left when it would not fit on the right
			if (l + 17 + anchor.x + 4 > getWidth() && anchor.x > getWidth() / 2) {
				l = -l;
				j = -j;
				k = -1;
				i = -i;
			}
			int x = anchor.x + i;
			int y = anchor.y;
			Polygon polygon = new Polygon();
			polygon.addPoint(x, y);
			polygon.addPoint(x + j, y - 7);
			polygon.addPoint(x + j, y + 7 - 1);
			g.setColor(Color.black);
			g.fillPolygon(polygon);
			polygon = new Polygon();
			polygon.addPoint(x + j, y - 7);
			polygon.addPoint(x + j + l, y - 7);
			polygon.addPoint(x + j + l, y - 7 + i1);
			polygon.addPoint(x + j, y - 7 + i1);
			g.setColor(Color.black);
			g.fillPolygon(polygon);
			polygon = new Polygon();
			polygon.addPoint(x + j + k, y - 7 + 1);
			polygon.addPoint(x + j + k + l - k * 2, y - 7 + 1);
			polygon.addPoint(x + j + k + l - k * 2, y - 7 + 1 + i1 - 2);
			polygon.addPoint(x + j + k, y - 7 + 1 + i1 - 2);
			g.setColor(Color.white);
			g.fillPolygon(polygon);
			g.setColor(Color.black);
			if (l > 0) {
				g.drawString(label, (x + j) + 5, y + fontMetrics.getAscent() - 4);
			} else {
				g.drawString(label, ((x + j) + 5) + l, y + fontMetrics.getAscent() - 4);
			}
		}
	}
}
