package com.velvalix.shared.ui;

import java.awt.Dimension;

import javax.swing.JProgressBar;

/**
 * A progress bar whose preferred width is preferredWidth; the height is the usual one.
 */
final class SizedProgressBar extends JProgressBar {

    int preferredWidth;

    SizedProgressBar() {
        super();
    }

    public final Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.width = preferredWidth;
        return size;
    }
}
