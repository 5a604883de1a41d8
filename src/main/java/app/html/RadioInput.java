/*
 * Places a Swing radio button on a page as a layout box and adds it to the group that the shared
 * form state returns for its name. The entry reports the button's value only while it is selected.
 * clear restores the selection state the button was created with.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JRadioButton;

final class RadioInput extends Box2 implements PageList {
    private JRadioButton button;

    private String name;

    private String value;

    private FormState groups;

    private boolean selectedByDefault;

    RadioInput (PageView page, FormState groups, String name2, String value2, boolean selectedByDefault) {
        super(page);
        this.groups = groups;
        this.name = name2;
        this.value = value2;
        this.selectedByDefault = selectedByDefault;

        button = new JRadioButton ();
        button.setSelected(selectedByDefault);    

        page.addComponent(this, button);
        Dimension ps = button.getPreferredSize();

        setSize(ps.width, ps.height);
        button.setSize(ps.width, ps.height);

        // Grouping is keyed by name, so the group is looked up in the shared form state rather
        // than created here.
        groups.getButtonGroup(name2).add(button);
    }

    @Override
    final void paint(Graphics graphics) {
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

    public final String getUrl (int index) {
        // Returns null rather than an empty string when not selected.
        if (button.isSelected()) return value;
        else return null;
    }

    public final void clear () {
        button.setSelected(selectedByDefault);
    }
}
