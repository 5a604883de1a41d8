/*
 * An empty layout box that takes the full width it is offered. Its height is zero, or, for kind 2,
 * one line of the page font at index plus 2 pixels, measured on first layout and kept afterwards.
 */
package app.html;

class SpacerElement extends Box2 {
    private int kind;
    protected int index;

    SpacerElement (PageView page, int kind, int index)
    {
        super(page);
        this.kind = kind;
        this.index = index;
        // kind 2 takes its height from the font on first layout
        if (kind == 2) {
            height = -1;
        } else {
            height = 0;
        }
    }

    final int getKind ()
    {
        return kind;
    }

    @Override
    void handleEvent (int width, boolean forced)
    {
        if (height < 0) {
            page.getFont(index);
            // For example, a font line height of 15 gives a spacer 17 pixels tall.
            height = page.getFontMetrics(index).getHeight() + 2;
        }
        setSize(width, height);
    }
}
