package com.velvalix.publisher.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;

/** Allows multiple components to be added to a single row in the grid */
final class ComponentRow extends JComponent {

    /** Which components have been added to the row */
    private Vector children = new Vector();

    /** How much space should be between child components */
    private int spacing;

    /** Width of the row */
    private int gap;

    /** Height of the row */
    private int height;

    /** Constructs the row from scratch */
    public ComponentRow(PublishSetupDialog root, int rowG, int unused, int gapWidth) {
        // A width of -1 means the width is computed from the children. Height always starts at -1,
        // so it is always computed.
        gap = rowG;
        height = -1;
        spacing = gapWidth;
    }

    /** Adds a component to the row */
    public final void addChild(Component nodeItem) {
        children.add(nodeItem);
    }

    /** We allow spacing between components in the row */
    @Override
    public final Dimension getPreferredSize() {

        // Start with the overall specified size, which may be half-specified
        Dimension rowSize = new Dimension(gap, height);
        // With no children, the -1 values are returned unchanged.
        if (gap == -1 && children.size() > 0) {
            rowSize.width = 0;
            int itemCount = children.size();
            // Width is the sum of the children plus spacing between them. For example, widths 40
            // and 60 with spacing 5 give 105.
            for (int i = 0; i < itemCount; i++) {
                Component nextItem = (Component) children.elementAt(i);
                if (i > 0) {
                    rowSize.width += spacing;
                }
                rowSize.width += nextItem.getPreferredSize().width;
            }
        }

        // Repeat the same process for the height of the row
        if (height == -1 && children.size() > 0) {
            rowSize.height = 0;
            int itemCount = children.size();
            for (int i = 0; i < itemCount; i++) {
                Component nextItem = (Component) children.elementAt(i);
                if (i > 0) {
                    rowSize.height += spacing;
                }
                rowSize.height += nextItem.getPreferredSize().height;
            }
        }
        return rowSize;
    }
}
