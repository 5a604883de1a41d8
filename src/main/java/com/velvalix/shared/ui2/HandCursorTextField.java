/*
 * Text field whose constructors all apply a two-pixel left and right margin and a text cursor. Its
 * enabled state also drives editability and the background, which switches between the system
 * window and control colors.
 */
package com.velvalix.shared.ui2;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JTextField;

public class HandCursorTextField extends JTextField {

    public HandCursorTextField() {
        super();
        init();
    }

    public HandCursorTextField(String text) {
        super(text);
        init();
    }

    public HandCursorTextField(int columns) {
        super(columns);
        init();
    }

    public HandCursorTextField(String text, int columns) {
        super(text, columns);
        init();
    }

    private void init() {
        this.setMargin(new Insets(0, 2, 0, 2));
        super.getCursor();
        super.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also makes the field read-only and enabling makes it editable again, so each
        // call overrides any editability set earlier.
        this.setEditable(enabled);
        if (enabled) {
            this.setBackground(SystemColor.window);
        } else {
            this.setBackground(SystemColor.control);
        }
    }


}
