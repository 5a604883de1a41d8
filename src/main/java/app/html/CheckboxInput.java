/*
 * Places a Swing checkbox on a page as a layout box and exposes it as a one-pair form entry. The
 * entry's value is the given value, or "on" when none was given, but only while the box is
 * checked. clear puts the box back to the checked state it was created with.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;

final class CheckboxInput extends Box2 implements PageList {
    private JCheckBox checkbox;

    private String name, value;

    private boolean defaultChecked;

    CheckboxInput (PageView page, FormState groups, String name2, String value2, boolean defaultChecked) {
        super(page);
        this.name = name2;
        // A missing value defaults to "on", so a checked box with no value attribute still reports
        // something.
        if (value2==null) value2 = "on";
        this.value = value2;
        this.defaultChecked = defaultChecked;

        checkbox = new JCheckBox ();
        checkbox.setSelected(defaultChecked);

        page.addComponent(this, checkbox);
        Dimension ps = checkbox.getPreferredSize();

        setSize(ps.width, ps.height);
        checkbox.setSize(ps.width, ps.height);
    }

    @Override
    final void paint(Graphics graphics) {
        checkbox.paint(graphics);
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

    public final String getUrl (int index) {
        // Returns null rather than an empty string when unchecked.
        if (checkbox.isSelected()) return value;
        else return null;
    }

    /**
     * Restores the constructor's default state, which is not necessarily unchecked.
     */
    public final void clear () {
        checkbox.setSelected(defaultChecked);
    }
}
