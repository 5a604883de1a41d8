package com.velvalix.shared.ui2;

import java.awt.Component;

/**
 * A RelativeConstraint that also names the component it places, so a whole form can be given to
 * SizeRegistry.applyConstraints as one array: (anchor, component, side, point, align[, extra]).
 */
public final class ComponentConstraint extends RelativeConstraint {

    Component component;

    public ComponentConstraint(Component anchor, Component component, int side, int point,
            int align) {
        super(anchor, side, point, align);
        this.component = component;
    }

    public ComponentConstraint(Component anchor, Component component, int side, int point,
            int align, int extra) {
        super(anchor, side, point, align, extra);
        this.component = component;
    }

}
