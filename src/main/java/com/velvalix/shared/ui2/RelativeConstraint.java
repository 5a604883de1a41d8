package com.velvalix.shared.ui2;

import java.awt.Component;

/**
 * Places a component beside an anchor component already added to the same SizeRegistry container.
 * The points of a component's bounds are numbered clockwise from the top-left corner: 0 top-left,
 * 1 top centre, 2 top-right, 3 right centre, 4 bottom-right, 5 bottom centre, 6 bottom-left and
 * 7 left centre. Point {@code point} of the component is put on point {@code side} of the anchor
 * and then moved: align 100, 101, 102 and 103 move it up, down, right and left by a gap (extra
 * when given, else SizeRegistry.defaultSpacing()); any other align is an x offset, with extra as
 * the y offset. In the five-argument form only 101 to 103 are directions, so 100 there is an x
 * offset too.
 * Examples: (label, 6, 0, 101) puts the component below the label with the left edges lined up;
 * (label, 3, 7, 102) puts it right of the label, centred on it vertically; (title, 6, 0, 40, 5)
 * puts it under the title, 40 pixels in and 5 pixels down.
 */
public class RelativeConstraint {

    Component anchor;
    int side;
    int point;
    int dx;
    int dy;

    public RelativeConstraint(Component anchor, int side, int point, int align) {
        this(anchor, side, point, align, SizeRegistry.defaultSpacing(), true);
    }

    public RelativeConstraint(Component anchor, int side, int point, int align, int extra) {
        this(anchor, side, point, align, extra, align != 100);
    }

    private RelativeConstraint(Component anchor, int side, int point, int align, int extra,
            boolean direction) {
        this.anchor = anchor;
        this.side = side;
        this.point = point;
        if (direction && align == 100) {
            dy = -extra;
        } else if (direction && align == 101) {
            dy = extra;
        } else if (direction && align == 102) {
            dx = extra;
        } else if (direction && align == 103) {
            dx = -extra;
        } else {
            dx = align;
            dy = extra;
        }
    }

}
