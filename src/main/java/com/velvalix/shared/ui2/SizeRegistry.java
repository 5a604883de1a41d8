package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Form layout. A component added with a RelativeConstraint is placed beside its anchor; one added
 * without a constraint goes to the origin. The whole arrangement is then moved so that its
 * top-left corner sits inside the container's insets and the margins. Every component gets its
 * preferred size, raised to the largest of its SizeGroup. Stretched components (flag 1 width,
 * 2 height) then grow, in the order they were set, as far as the container allows, and the
 * components placed beside them move along; for the preferred size they grow up to the extent
 * of the others, so a separator reaches across the form. Members of a size group that do not
 * stretch that way follow the largest member afterwards.
 */
public final class SizeRegistry implements LayoutManager2 {

    /** Component to its LayoutNode. */
    Map map = new HashMap();
    private Vector stretched = new Vector();
    private Insets margins = new Insets(0, 0, 0, 0);
    /** 0 lays out components that are not visible as if they took no space; others keep it. */
    private int mode = 1;
    /** Bounds of the arrangement from the last placement. */
    private int minX, minY, maxX, maxY;

    /** Gap used by the direction aligns of a RelativeConstraint that gives none. */
    public static int defaultSpacing() {
        return 5;
    }

    /** Adds each constraint's component to the panel, placed by that constraint. */
    public static void applyConstraints(Container panel, ComponentConstraint[] constraints) {
        for (int i = 0; i < constraints.length; i++) {
            panel.add(constraints[i].component, constraints[i]);
        }
    }

    public SizeGroup createGroup() {
        return new SizeGroup(this);
    }

    /** Flags: 1 width, 2 height, 3 both. The component may be added before or after. */
    public void setStretch(Component component, int flags) {
        LayoutNode node = node(component);
        node.stretch = flags;
        if (!stretched.contains(node)) {
            stretched.addElement(node);
        }
    }

    public void setComponentSize(Component component, Dimension size) {
        component.setPreferredSize(size);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMargins(int top, int left, int bottom, int right) {
        margins = new Insets(top, left, bottom, right);
    }

    /** Any constraint other than a RelativeConstraint, such as a BorderLayout name, is none. */
    public void addLayoutComponent(Component component, Object constraint) {
        node(component).constraint = constraint instanceof RelativeConstraint
                ? (RelativeConstraint) constraint : null;
    }

    public void addLayoutComponent(String name, Component component) {
        addLayoutComponent(component, null);
    }

    public void removeLayoutComponent(Component component) {
        stretched.removeElement(map.remove(component));
    }

    public void invalidateLayout(Container parent) {
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.0F;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.0F;
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Dimension minimumLayoutSize(Container parent) {
        arrange(parent, -1, -1, true);
        return size(parent);
    }

    public Dimension preferredLayoutSize(Container parent) {
        arrange(parent, -1, -1, false);
        return size(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int left = insets.left + margins.left;
        int top = insets.top + margins.top;
        LayoutNode[] nodes = arrange(parent,
                parent.getWidth() - left - insets.right - margins.right,
                parent.getHeight() - top - insets.bottom - margins.bottom, false);
        for (int i = 0; i < nodes.length; i++) {
            LayoutNode node = nodes[i];
            node.component.setBounds(left + node.x - minX, top + node.y - minY,
                    node.width, node.height);
        }
    }

    private LayoutNode node(Component component) {
        LayoutNode node = (LayoutNode) map.get(component);
        if (node == null) {
            node = new LayoutNode(component, null);
            map.put(component, node);
        }
        return node;
    }

    private Dimension size(Container parent) {
        Insets insets = parent.getInsets();
        return new Dimension(maxX - minX + insets.left + insets.right + margins.left + margins.right,
                maxY - minY + insets.top + insets.bottom + margins.top + margins.bottom);
    }

    private boolean counts(LayoutNode node) {
        return mode != 0 || node.component.isVisible();
    }

    /**
     * Sizes and places the container's components. A negative width asks for the preferred
     * arrangement; a minimum one uses minimum sizes and stretches nothing.
     */
    private LayoutNode[] arrange(Container parent, int width, int height, boolean minimum) {
        Component[] components = parent.getComponents();
        LayoutNode[] nodes = new LayoutNode[components.length];
        for (int i = 0; i < components.length; i++) {
            LayoutNode node = node(components[i]);
            Dimension size = minimum ? components[i].getMinimumSize()
                    : components[i].getPreferredSize();
            node.width = size.width;
            node.height = size.height;
            nodes[i] = node;
        }
        for (int i = 0; i < nodes.length; i++) {
            IndexedValue handler = nodes[i].handler;
            if (handler != null && counts(nodes[i])) {
                handler.target.applySize((handler.index & 1) != 0 ? nodes[i].width : 0,
                        (handler.index & 2) != 0 ? nodes[i].height : 0);
            }
        }
        for (int i = 0; i < nodes.length; i++) {
            if (!counts(nodes[i])) {
                nodes[i].width = 0;
                nodes[i].height = 0;
            }
        }
        place(nodes);
        if (minimum) {
            return nodes;
        }
        if (width < 0) {
            width = maxX - minX;
            height = maxY - minY;
        }
        for (Enumeration e = stretched.elements(); e.hasMoreElements();) {
            LayoutNode node = (LayoutNode) e.nextElement();
            if (counts(node)) {
                if ((node.stretch & 1) != 0) {
                    stretch(nodes, node, true, width);
                }
                if ((node.stretch & 2) != 0) {
                    stretch(nodes, node, false, height);
                }
            }
        }
        Hashtable widths = new Hashtable();
        Hashtable heights = new Hashtable();
        for (int i = 0; i < nodes.length; i++) {
            IndexedValue handler = nodes[i].handler;
            if (handler != null && counts(nodes[i])) {
                if ((handler.index & 1) != 0) {
                    widths.put(handler.target, Integer.valueOf(Math.max(nodes[i].width,
                            widths.containsKey(handler.target)
                                    ? ((Integer) widths.get(handler.target)).intValue() : 0)));
                }
                if ((handler.index & 2) != 0) {
                    heights.put(handler.target, Integer.valueOf(Math.max(nodes[i].height,
                            heights.containsKey(handler.target)
                                    ? ((Integer) heights.get(handler.target)).intValue() : 0)));
                }
            }
        }
        for (int i = 0; i < nodes.length; i++) {
            IndexedValue handler = nodes[i].handler;
            if (handler != null && counts(nodes[i])) {
                if ((handler.index & 1) != 0 && (nodes[i].stretch & 1) == 0) {
                    nodes[i].width = ((Integer) widths.get(handler.target)).intValue();
                }
                if ((handler.index & 2) != 0 && (nodes[i].stretch & 2) == 0) {
                    nodes[i].height = ((Integer) heights.get(handler.target)).intValue();
                }
            }
        }
        place(nodes);
        return nodes;
    }

    /**
     * Gives the node the largest size along one axis at which the arrangement still fits the
     * target, down to the node's minimum size. The arrangement never shrinks as a node grows, so
     * the size is found by bisection. When the others overflow the target anyway (a status text
     * longer than the form is wide), the node keeps its preferred size.
     */
    private void stretch(LayoutNode[] nodes, LayoutNode node, boolean horizontal, int target) {
        Dimension minimumSize = node.component.getMinimumSize();
        int base = horizontal ? node.width : node.height;
        int low = Math.min(0, (horizontal ? minimumSize.width : minimumSize.height) - base);
        int high = Math.max(low, target - base);
        if (extent(nodes, node, horizontal, base + low) <= target) {
            while (low < high) {
                int middle = low + (high - low + 1) / 2;
                if (extent(nodes, node, horizontal, base + middle) <= target) {
                    low = middle;
                } else {
                    high = middle - 1;
                }
            }
        } else {
            low = 0;
        }
        extent(nodes, node, horizontal, base + low);
    }

    private int extent(LayoutNode[] nodes, LayoutNode node, boolean horizontal, int size) {
        if (horizontal) {
            node.width = size;
        } else {
            node.height = size;
        }
        place(nodes);
        return horizontal ? maxX - minX : maxY - minY;
    }

    private void place(LayoutNode[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].placed = false;
        }
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nodes.length; i++) {
            place(nodes[i]);
            if (counts(nodes[i])) {
                minX = Math.min(minX, nodes[i].x);
                minY = Math.min(minY, nodes[i].y);
                maxX = Math.max(maxX, nodes[i].x + nodes[i].width);
                maxY = Math.max(maxY, nodes[i].y + nodes[i].height);
            }
        }
        if (minX > maxX) {
            minX = minY = maxX = maxY = 0;
        }
    }

    /** Places the anchor first; a missing anchor, or a cycle, leaves the node at the origin. */
    private void place(LayoutNode node) {
        if (node.placed) {
            return;
        }
        node.placed = true;
        node.x = 0;
        node.y = 0;
        RelativeConstraint constraint = node.constraint;
        LayoutNode anchor = constraint == null ? null : (LayoutNode) map.get(constraint.anchor);
        if (anchor != null) {
            place(anchor);
            node.x = anchor.x + anchor.width * column(constraint.side) / 2
                    - node.width * column(constraint.point) / 2 + constraint.dx;
            node.y = anchor.y + anchor.height * row(constraint.side) / 2
                    - node.height * row(constraint.point) / 2 + constraint.dy;
        }
    }

    /** Halves of the width from the left edge: 0 for points 0, 6, 7; 1 for 1, 5; 2 for 2, 3, 4. */
    private static int column(int point) {
        return point == 1 || point == 5 ? 1 : point >= 2 && point <= 4 ? 2 : 0;
    }

    /** Halves of the height from the top edge: 0 for points 0, 1, 2; 1 for 3, 7; 2 for 4, 5, 6. */
    private static int row(int point) {
        return point == 3 || point == 7 ? 1 : point >= 4 && point <= 6 ? 2 : 0;
    }

}
