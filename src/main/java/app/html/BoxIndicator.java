/*
 * Draws a horizontal bar as a layout box, either filled or as a sunken 3D outline, centred
 * vertically in its row. The constructor sets height to -1, and handleEvent fills in the width and
 * height from the available space and the font. After that, paint draws a bar size pixels thick in
 * the background colour, which setBackground may have swapped.
 */
package app.html;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

final class BoxIndicator extends Box2
    {
    private boolean filled;
    private int percent;
    private int size;
    private int fontIndex;

    @Override
    void setBackground(Color c)
	{
	// A white background is darkened twice and a black one is turned to white.
	if (c.equals(Color.white))
	    {
	    c = c.darker().darker();
	    }
	if (c.equals(Color.black))
	    {
	    c = Color.white;
	    }
	super.setBackground(c);
	}

    @Override
    void paint(Graphics g)
        {
        g.setColor(background);
	int y;
	// Centres the bar in the box: a height of 24 and a size of 20 give y = 2.
	y = (height - size)/2;
        if (filled)
            {
            g.fillRect(0, y, width-1, size-1);
            }
        else
            {
            g.draw3DRect(0, y, width-1, size-1, false);
            }
        }

    @Override
    void handleEvent(int available, boolean enableBreak)
	{
	int w = available;
	FontMetrics fm;
	int sh;
	// negative percent is a share of the available width, positive is a fixed width
	if (percent < 0)
	    {
	    // For example, with available 400 and percent -50, w = -400 * -50 / 100 = 200. A percent
	    // of 0 keeps the whole available width.
	    w = -w * percent / 100;
	    }
	else if (percent > 0)
	    {
	    w = percent;
	    }
	if (height < 0)
	    {
	    page.getFont(fontIndex);
	    fm = page.getFontMetrics(fontIndex);
	    // Height is worked out only once, while it is still -1. A font height of 14 gives 16, but
	    // a size of 20 exceeds 16-4, so the height becomes 24.
	    sh = (fm.getHeight() + 2);
	    if (size > (sh-4))
	        {
	        sh = size + 4;
	        }
	    height = sh;
	    }
	setSize(w, height);
	}

    BoxIndicator(PageView page, int percent, int size, boolean filled, int fontIndex)
	{
	super(page);
	this.fontIndex = fontIndex;
	this.filled = filled;
	this.percent = percent;
	this.size = size;
	this.height = -1;
	}
    }
