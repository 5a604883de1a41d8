/*
 * Joins layout nodes that share width, height or both. applySize grows each member's stored size
 * to the given values along its shared dimensions and records the largest size offered.
 * addComponent finds the component's node in the registry map and adds it only if it has no
 * handler yet.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

public final class SizeGroup {

    private SizeRegistry registry;
    private Vector entries;
    protected int maxWidth;
    protected int maxHeight;

    protected SizeGroup(SizeRegistry registry) {
        this.registry = registry;
        this.entries = new Vector();
        this.maxWidth = 0;
        this.maxHeight = 0;
    }

    protected final void applySize(int width, int height) {
        for (Enumeration enum_node = this.entries.elements();
             enum_node.hasMoreElements();) {

            LayoutNode resizable = (LayoutNode) enum_node.nextElement();

            // flag 1: width is shared, flag 2: height is shared
            if (width > resizable.width
                    && (resizable.handler.index & 1) != 0) {
                resizable.width = width;
            }

            if (height > resizable.height
                    && (resizable.handler.index & 2) != 0) {
                resizable.height = height;
            }
        }

        // Records the largest size offered, even when no member took it.
        this.maxWidth = Math.max(width, this.maxWidth);
        this.maxHeight = Math.max(height, this.maxHeight);
    }

    public final void addComponent(Component component, int dimensionFlags) {
        LayoutNode node = null;

        try {
            // A node that already has a handler stays in the group it joined first.
            if ((node = (LayoutNode) this.registry.map.get(component))
                    .handler != null) {
                return;
            }

            node.handler = new IndexedValue(this, dimensionFlags);
            this.entries.addElement(node);
        } catch (NullPointerException e) {
            return;
        }
    }

}
