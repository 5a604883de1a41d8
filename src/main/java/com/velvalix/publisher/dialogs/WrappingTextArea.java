/*
 * Text area for the publish setup dialog. It wraps at word boundaries, passes key events to a
 * TabKeyAdapter, and gets extra preferred height for each row.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextArea;

final class WrappingTextArea extends JTextArea {
	public WrappingTextArea(PublishSetupDialog dialog, int rows, int cols) {
        super(rows, cols);
        this.setMargin(new Insets(1, 2, 1, 2));
        this.addKeyListener(new TabKeyAdapter(this, dialog));

        Dimension size =  new Dimension(this.getPreferredSize());
        // With 3 rows, the preferred height grows by 15 pixels over the value JTextArea computed.
        size.height += 5*rows;
        this.setPreferredSize(size);
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
    }
}
