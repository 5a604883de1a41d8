/*
 * Wraps a Swing button as a layout box on a page and exposes it as a form entry with exactly one
 * pair. The constructor registers the button with the page, sizes both the box and the button to
 * the button's preferred size, and makes the button opaque. Painting is handed straight to the
 * button.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

class ButtonInput extends Box2 implements PageList {
    protected JButton button;

    protected FormState groups;

    private String name, label;

    ButtonInput (PageView page, FormState groups, String name, String label) {
        super(page);
        this.groups = groups;
        this.name = name;

        // With no label, the name serves as both the button text and the value that getUrl
        // reports.
        if (label == null) label = name;
        this.label = label;

        button = new JButton (this.label);
        page.addComponent(this, button);

        Dimension ps = button.getPreferredSize();
        setSize(ps.width, ps.height);
        button.setSize(ps.width, ps.height);

        button.setOpaque(true);
    }

    @Override
    final void paint (Graphics graphics) {
        button.paint(graphics);
    }

    @Override
    final int getHeight2 () {
        return height - 4;
    }

    public final int getCount () {
        return 1;
    }

    public final String getTitle (int index) {
        return name;
    }

    /**
     * The index is ignored; the value is always the label chosen in the constructor.
     */
    public String getUrl (int index) {
        return label;
    }

    public final void clear () {}
}
