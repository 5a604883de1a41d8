/*
 * Toolbar button border that draws nothing in the normal state, a raised bezel on rollover and a
 * lowered bezel while the button is selected or pressed. Its insets are the configured insets plus
 * one pixel on each side.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public final class ToolBarButtonBorder implements Border {

    private Insets insets;

    public ToolBarButtonBorder() {
        this(null);
    }

    public ToolBarButtonBorder(Insets insets) {
        // Null gives zero insets, so the border still reserves one pixel on each side.
        if (insets == null) {
            this.insets = new Insets(0, 0, 0, 0);
        } else {
            this.insets = insets;
        }
    }

    public final void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        Asserts.assertWithMessage(component instanceof AbstractButton,
                "ToolBarButtonBorder: cannot paint border because component is not a subclass of AbstractButton");

        AbstractButton button = (AbstractButton) component;
        ButtonModel buttonModel = button.getModel();

        // Selection and pressing are checked first, so a pressed button under the mouse shows the
        // lowered bezel instead of the rollover one.
        if (buttonModel.isSelected() || buttonModel.isPressed()) {
            BasicGraphicsUtils.drawLoweredBezel(graphics, x, y,
                    width, height,
                    Color.darkGray, Color.black,
                    Color.gray, Color.white);

        } else if (buttonModel.isRollover()) {
            BasicGraphicsUtils.drawBezel(graphics, x, y,
                    width, height,
                    false, false,
                    Color.darkGray, Color.black,
                    Color.gray, Color.white);
        }
    }

    public final Insets getBorderInsets(Component component) {
        Asserts.assertWithMessage(component != null, null);
        // Example: configured insets of 2,4,2,4 give 3,5,3,5. A new object is returned each time,
        // so changing it leaves the stored insets alone.
        return new Insets(this.insets.top + 1, this.insets.left + 1, this.insets.bottom + 1, this.insets.right + 1);
    }

    public final boolean isBorderOpaque() {
        // Nothing is painted in the normal state, so the border does not claim to fill its area.
        return false;
    }
}
