package com.velvalix.shared.ui2;

import java.awt.Component;

/**
 * What SizeRegistry knows of one component: its constraint, stretch flags (1 width, 2 height),
 * size group, and the size and position of the current layout pass.
 */
final class LayoutNode {

    Component component;
    RelativeConstraint constraint;
    int stretch;
    IndexedValue handler;
    int width;
    int height;
    int x;
    int y;
    boolean placed;

    LayoutNode(Component component, RelativeConstraint constraint) {
        this.component = component;
        this.constraint = constraint;
    }

}
