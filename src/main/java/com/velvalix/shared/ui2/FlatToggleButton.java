/*
 * Toggle button with a one-pixel toolbar-style border and a mouse listener for rollover, built
 * through the public icon-only constructor.
 */
package com.velvalix.shared.ui2;

import java.awt.Insets;
import java.awt.event.MouseAdapter;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public final class FlatToggleButton extends JToggleButton {
    private static Insets borderInsets = new Insets(1, 1, 1, 1);
    // one rollover listener shared by all instances
    private static MouseAdapter sharedMouseAdapter = null;

    public FlatToggleButton(Icon icon) {
        this(null, icon, borderInsets);
    }

    private FlatToggleButton(String title, Icon icon, Insets borderInsets) {
        super(null, icon);

        setBorder(new ToolBarButtonBorder(borderInsets));
        // The first button built creates this listener and is passed to it; every later button
        // adds that same listener.
        if (sharedMouseAdapter == null)
            sharedMouseAdapter = new RolloverMouseListener(this);
        addMouseListener(sharedMouseAdapter);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Rollover is cleared before disabling so that a disabled button does not stay in its
        // hover state.
        if (!enabled) {
            this.getModel().setRollover(false);
        }
        super.setEnabled(enabled);
    }
}
