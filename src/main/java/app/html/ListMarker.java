/*
 * Builds and draws the marker in front of a list item. Kind 1 turns an ordinal into a text label
 * such as "AB. " or "xiv. ", and kind 0 draws a small shape. handleEvent measures the page font
 * into width, height and baseline, and paint and getHeight2 then read those values, so handleEvent
 * must run before painting.
 */
package app.html;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;

final class ListMarker extends SpacerElement {
	private int kind;
	private int format;
	private String text;
	private Font font;
	private int baseline;
	
	ListMarker(PageView enumerator, int fontIndex, int kind, int format, int ordinal) {
		super(enumerator, 0, fontIndex);
		setAlignment(11);
		this.kind = kind;
		this.format = format;
		if (this.kind == 1) {
			if (this.format == 1 || this.format == 2) {
				// bijective base 26: 1 -> A, 26 -> Z, 27 -> AA
				while (ordinal > 0) {
					int xOrdinal = (ordinal - 1) % 26;
					ordinal = (ordinal - 1) / 26;
					String xDigit = String.valueOf((char)('A' + xOrdinal));
					if (text != null)
						text = xDigit + text;
					else
						text = xDigit;
				}
				// Ordinals of zero or below skip the loop and keep their plain number.
				if (text == null)
					text = String.valueOf(ordinal);
			} else if (this.format == 3 || this.format == 4) {
				// Each decimal digit maps on its own, so 1994 gives "M"+"CM"+"XC"+"IV" =
				// "MCMXCIV", and a zero digit adds nothing.
				text = digitsString((ordinal / 1000) % 10, "M", "H", " ") + digitsString((ordinal / 100) % 10, "C", "D", "M") + digitsString((ordinal / 10) % 10, "X", "L", "C") + digitsString(ordinal % 10, "I", "V", "X");
			} else
				text = String.valueOf(ordinal);
			if (this.format == 2 || this.format == 4)
				text = text.toLowerCase();
			// Only kind 1 gets text; other kinds leave it null and paint never draws it.
			text = text+". ";
		}
	}
	
	// --- internal methods
	
	@Override
	final void paint(Graphics graphics) {
		// Shapes and text both use the background field as their drawing colour.
		graphics.setColor(background);
		if (kind == 0) {
			// The anchor sits 4 pixels up and left of the centre so that the 7 or 8 pixel shape is
			// centred.
			int xAnchor = (width / 2) - 4;
			int yAnchor = (height / 2) - 4;
			if (format == 0)
				graphics.fillOval(xAnchor, yAnchor, 7, 7);
			else if (format != 1 || graphics instanceof PrintGraphics)
				graphics.fillRect(xAnchor, yAnchor, 8, 8);
			else
				graphics.drawOval(xAnchor, yAnchor, 8, 8);
		} else if (kind == 1) {
			graphics.setFont(font);
			graphics.drawString(text, 0, baseline);
		}
	}
	
	@Override
	final int getHeight2() {
		return baseline;
	}
	
	@Override
	final void handleEvent(int id, boolean restart) {
		font = page.getFont(index);
		FontMetrics fontMetrics = page.getFontMetrics(font);
		height = fontMetrics.getHeight() + 2;
		if (kind == 1) {
			// The baseline sits one descent above the bottom of the font height, and getHeight2
			// reports it to the layout.
			baseline = fontMetrics.getHeight() -  fontMetrics.getDescent();
			width = fontMetrics.stringWidth(text);
		} else {
			// Shape markers are square and sized to the line height.
			width = height;
			baseline = height;
		}
	}
	
	// --- private methods
	
	private static String digitsString(int digit, String one, String five, String ten) {
		switch (digit) {
		case 1:
			return one;
		case 2:
			return one + one;
		case 3:
			return one + one + one;
		case 4:
			return one + five;
		case 5:
			return five;
		case 6:
			return five + one;
		case 7:
			return five + one + one;
		case 8:
			return five + one + one + one;
		case 9:
			return one + ten;
		default:
			return "";
		}
	}
}
