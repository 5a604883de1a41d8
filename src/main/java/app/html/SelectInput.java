/*
 * A form select control built step by step while a page is parsed. Each beginOption and endOption
 * pair records one option's value and label and whether it starts selected. build then creates the
 * Swing component, places it on the page and sizes the box. A size above 1 gives a scrolling list,
 * which becomes multi-select when multiple is set; otherwise it gives a combo box that receives
 * each item as its option ends. getCount and getUrl read back the current selection, and clear
 * restores the initial one.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;

final class SelectInput extends Box2 implements PageList {
    /**
     * Only one of these is used: the constructor creates either the combo box or the list in its
     * scroll pane.
     */
    private JComboBox menu = null;

    private JList list = null;

    private JScrollPane scroll = null;

    private String name;

    private boolean multiple;

    /**
     * pendingValue and optionSelected hold the current option between beginOption and endOption;
     * inOption marks that an option is open.
     */
    private String pendingValue = null;

    private boolean optionSelected = false;

    private boolean inOption = false;

    /**
     * Parallel vectors: values[i] and labels[i] describe option i, and selectedIndices holds, as
     * Integer objects, the positions of the options that start selected.
     */
    private Vector selectedIndices, values, labels;

    SelectInput (
            PageView page,
            FormState groups,
            String name2,
            int size,
            boolean multiple) {
        super(page);

        this.name = name2;
        this.multiple = multiple;

        // For example, size 4 gives a list showing four rows in a scroll pane; a size of 0 or 1
        // gives a combo box.
        if (size > 1) {
            list = new JList ();
            list.setVisibleRowCount(size);
            if (multiple) list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            scroll = new JScrollPane (list);
        } else {
            menu = new JComboBox ();
        }
        values = new Vector ();
        selectedIndices = new Vector ();
        labels = new Vector ();
    }

    final void beginOption (String value, boolean selected) {
        pendingValue = value;
        optionSelected = selected;
        inOption = true;
    }

    /**
     * Returns at once with no matching beginOption. The label is the trimmed text with newlines
     * turned into spaces, and an option with no value uses its label as its value.
     */
    final void endOption (String text) {
        if (!inOption) return;
        inOption = false;
        text = text.trim();
        String label = text.replace('\n', ' ');

        if (pendingValue == null) pendingValue = label;
        values.addElement(pendingValue);
        if (optionSelected) {
            Integer o = new Integer (values.size() - 1);
            // A single-select control keeps only the last option marked selected in slot 0:
            // options 1 and 3 both marked selected leave [3]. A multi-select control keeps them
            // all.
            if (!multiple && selectedIndices.size() >= 1) selectedIndices.setElementAt(o, 0);
            else selectedIndices.addElement(o);
        }
        labels.addElement(label);
        if (menu != null) {
            menu.addItem(label);
            // The combo box takes the selection as items arrive, which is why its items are added
            // here rather than in build.
            if (optionSelected) menu.setSelectedIndex(values.size() - 1);
        }
        pendingValue = null;
        optionSelected = false;
    }

    /**
     * Must run after all options have ended, because the list receives all its labels and initial
     * selections at once. The component is given its preferred size before it is added, and the
     * box then takes the component's size.
     */
    final void build () {
        JComponent component = null;
        if (menu != null) component = menu;
        if (scroll != null) {
            component = scroll;
            list.setListData(labels);
            if (selectedIndices.size() > 0) {
                int[] selected = new int[selectedIndices.size()];
                for (int i = 0; i < selectedIndices.size(); i++) {
                    selected[i] = ((Integer) selectedIndices.elementAt(i)).intValue();
                }
                list.setSelectedIndices(selected);
            }
        }
        if (component == null) return;
        component.setSize(component.getPreferredSize());
        page.addComponent(this, component);
        component.revalidate();
        Dimension ps = component.getSize();
        setSize(ps.width, ps.height);
    }

    @Override
    final void paint (Graphics graphics) {
        if (menu != null) {
            menu.paint(graphics);
        } else {
            RepaintManager manager;
            (manager = RepaintManager.currentManager(scroll)).markCompletelyDirty(scroll);
            scroll.paint(graphics);
        }
    }

    @Override
    final int getHeight2 () {
        return height - 4;
    }

    /**
     * A multi-select list reports one pair per selected row, which can be zero; every other form
     * reports exactly one.
     */
    public final int getCount () {
        int[] indices;
        if (list != null && multiple) {
            return (indices = list.getSelectedIndices()).length;
        } else return 1;
    }

    public final String getTitle (int index) {
        return name;
    }

    /**
     * For a multi-select list, index picks the n-th selected row, and an out-of-range index gives
     * null; in every other form the index is ignored. When nothing is selected, the result is
     * null.
     */
    public final String getUrl (int index) {
        int what = -1;
        if (list != null) {
            if (multiple) {
                int[] selected = list.getSelectedIndices();
                if (index >= 0 && index < selected.length) what = selected[index];
                else return null;
            } else what = list.getSelectedIndex();
        } else if (menu != null) what = menu.getSelectedIndex();
        if (what < 0 || what >= values.size()) return null;
        return (String) values.elementAt(what);
    }

    /**
     * The list is cleared and its initial selection reapplied. The combo box is reset only when an
     * option started selected; otherwise it keeps its current choice.
     */
    public final void clear () {
        if (list != null) {
            list.clearSelection();
            if (selectedIndices.size() > 0) {
                int[] selected = new int[selectedIndices.size()];
                for (int i = 0; i < selectedIndices.size(); i++) {
                    selected[i] = ((Integer) selectedIndices.elementAt(i)).intValue();
                }
                list.setSelectedIndices(selected);
            }
        } else {
            if (selectedIndices.size() > 0) menu.setSelectedIndex(((Integer) selectedIndices.elementAt(0)).intValue());
        }
    }
}
