/*
 * Paints a fixed 7-pixel decorative frame made of a light fill, hatched ruler strips on all four
 * edges, nested outlines and shaded triangular corner blocks. drawHatch places the ruler ticks
 * from the rectangle given to setBounds, so setBounds must run before the first paint. paintBorder
 * stores its size in the width and height fields, and drawHatch reads them, so the helpers are
 * only meaningful inside a paint call.
 */
package com.velvalix.shared.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;

/**
 * Defines the decorative border around the canvas
 */
public final class PanelBorder extends AbstractBorder {
	/**
	 * Inset on every side; the canvas outline and all strip coordinates are offset by it.
	 */
	private static final int BORDERWIDTH = 7;
	
	private static Color shadowColor = new Color(170,170,170);
	private static Color lineColor = Color.darkGray;
	private static Color highlightColor = new Color(240,240,240);

	/**
	 * Static, so they are shared by every instance, and each constructor call resets them to 4096
	 * and 512.
	 */
	private static int scale = 8000 / 2;
	private static int step = 500;

	private int width;
	private int height;

	/**
	 * Region in hatch units: its x and y pick the first tick index, and its width and height set
	 * the pixels per unit.
	 */
	private Rectangle bounds;
	
	public PanelBorder() {
		scale = 8192 / 2;
		step = 8192 / 16;
	}

	public final void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public final Insets getBorderInsets(Component c) {
		return new Insets (BORDERWIDTH,BORDERWIDTH,BORDERWIDTH,BORDERWIDTH);
	}

	public final boolean isBorderOpaque() {
		return true;
	}

	public final void paintBorder(Component component, Graphics graphics, int i, int j, int width, int height) {
		// Minus one because drawRect covers width + 1 pixels, so drawRect(0, 0, width, height)
		// stays inside the component.
		this.width = width - 1;
		this.height = height - 1;
			
		// Fill background
		graphics.setColor(highlightColor);
		graphics.fillRect(0, 0, this.width, BORDERWIDTH);
		graphics.fillRect(0, 0, BORDERWIDTH, this.height);
		graphics.fillRect(this.width - BORDERWIDTH, 0, BORDERWIDTH, this.height);
		graphics.fillRect(0, this.height - BORDERWIDTH, this.width, BORDERWIDTH);

		// Draw hatch pattern
		graphics.setColor(shadowColor);
		// Alternating shadow and highlight bands, 4 pixels deep at the outer edge, with one band
		// per scale units.
		drawHatch(graphics, scale, 4 /*size*/, 0 /*margin*/, true, highlightColor);
		// Short 3-pixel ticks inset by 3 every step units, then 4-pixel ticks on the outer edge
		// every scale units.
		drawEdge(graphics, step, 3 /*size*/, 3 /*margin*/);
		drawEdge(graphics, scale, 4 /*size*/, 0 /*margin*/);

		// Draw outline
		graphics.setColor(Color.black);
		// Black line at the canvas edge (inset 7), then dark gray lines at insets 6, 0 and 3.
		graphics.drawRect(BORDERWIDTH, BORDERWIDTH, this.width - 2*BORDERWIDTH, this.height - 2*BORDERWIDTH);
		graphics.setColor(lineColor);
		graphics.drawRect(BORDERWIDTH-1, BORDERWIDTH-1, this.width - 2*BORDERWIDTH+2, this.height - 2*BORDERWIDTH+2);
		graphics.setColor(lineColor);
		graphics.drawRect(0, 0, this.width, this.height);
		graphics.setColor(lineColor);
		graphics.drawRect(BORDERWIDTH-4, BORDERWIDTH-4, this.width - 2*BORDERWIDTH+8, this.height - 2*BORDERWIDTH+8);

		// Draw symetrical elements
		graphics.setColor(shadowColor);
		// Corner squares are drawn last so they cover the ends of the hatch strips; opposite
		// corners share the same diagonal direction.
		drawCorner(graphics, 0, 0, false);
		drawCorner(graphics, this.width - BORDERWIDTH - 1, this.height - BORDERWIDTH - 1, false);
		drawCorner(graphics, 0, this.height - BORDERWIDTH - 1, true);
		drawCorner(graphics, this.width - BORDERWIDTH - 1, 0, true);
	}

	/**
	 * Splits the square at (x, y), of side BORDERWIDTH + 1, along a diagonal into a shadow
	 * triangle and a highlight triangle, then outlines it. Without swap, the diagonal runs
	 * top-left to bottom-right with the shadow upper-right. With swap, it runs bottom-left to
	 * top-right with the shadow upper-left.
	 */
	private static void drawCorner(Graphics g, int x, int y, boolean swap) {
		g.setColor(shadowColor);
		int ax[] = new int[] { x, x + BORDERWIDTH + 1, x + BORDERWIDTH + 1 };
		int ay[] = new int[] { y, y, y + BORDERWIDTH + 1 };
		if (swap) {
			ax[2] = x;
			ay[2] = y + BORDERWIDTH + 1;
		}
		g.fillPolygon(ax, ay, 3);
		g.setColor(highlightColor);
		if (!swap) {
			ax[1] = x;
			ay[1] = y + BORDERWIDTH + 1;
		} else {
			ax[0] = x + BORDERWIDTH + 1;
			ay[0] = y + BORDERWIDTH + 1;
		}
		g.fillPolygon(ax, ay, 3);
		g.setColor(lineColor);
		g.drawRect(x, y, BORDERWIDTH + 1, BORDERWIDTH + 1);
		if (swap) {
			g.drawLine(x, y + BORDERWIDTH + 1, x + BORDERWIDTH + 1, y);
		} else {
			g.drawLine(x, y, x + BORDERWIDTH + 1, y + BORDERWIDTH + 1);
		}
	}

	private void drawEdge(Graphics g, int size, int width, int margin) {
		drawHatch(g, size, width, margin, false, null);
	}

	/**
	 * Starts at tick index bounds.x / size and places tick j + 1 at ((j + 1) * size - bounds.x) *
	 * kx + BORDERWIDTH, clamped to the component. With mask it fills bands between ticks in
	 * alternating colors; without mask it draws tick lines of the given length. Example: bounds.x
	 * 1000, size 512 and kx 0.5 give index 1, with the next tick at (1024 - 1000) * 0.5 + 7 = 19.
	 */
	private void drawHatch(Graphics g, int size, int height, int margin, boolean mask, Color shift) {
		Color previous = g.getColor();
		
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;
		
		// Pixels per bounds unit across the area inside the border.
		float kx = (float) (this.width - 2 * BORDERWIDTH) / w;
		float ky = (float) (this.height - 2 * BORDERWIDTH) / h;
		
		// Edge: vertical spacers
		for(int j = x / size, jy = BORDERWIDTH; jy < this.width - BORDERWIDTH;) {
			int nx = Math.min(this.width, Math.max(0, (int) (((j + 1) * size - x) * kx) + BORDERWIDTH));
			if(!mask) {
				g.drawLine(jy, margin, jy, margin + height);
				g.drawLine(jy, this.height - margin, jy, this.height - margin - height);
			} else {
				if (j % 2 == 0) {
					g.setColor(previous);
				} else {
					g.setColor(shift);
				}
				g.fillRect(jy, margin, nx - jy, height);
				g.fillRect(jy, this.height - margin - height + 1, nx - jy, height);
			}
			// The next band starts where this one ended.
			jy = nx;
			++j;
		}

		// Edge: horizontal spacers
		for(int k = y / size, ky2 = BORDERWIDTH; ky2 <= this.height - BORDERWIDTH;) {
			int ny = Math.min(this.height, Math.max(0, (int) (((k + 1) * size - y) * ky) + BORDERWIDTH));
			if(!mask) {
				g.drawLine(margin, ky2, margin + height, ky2);
				g.drawLine(this.width - margin, ky2, this.width - margin - height, ky2);
			} else {
				// Parity is the opposite of the top/bottom strips: here, even indices take the
				// shift color.
				if (k % 2 == 1) {
					g.setColor(previous);
				} else {
					g.setColor(shift);
				}				
				g.fillRect(margin, ky2, height, ny - ky2);
				g.fillRect(this.width - margin - height + 1, ky2, height, ny - ky2);
			}
			ky2 = ny;
			++k;
		}
		// Restores the caller's color, which the mask branch changes.
		g.setColor(previous);
	}
}
