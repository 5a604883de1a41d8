package com.velvalix.shared.ui2;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field for a whole number from minValue to maxValue. Only digits are accepted, and an edit
 * that would exceed maxValue is refused. A field left empty gets minValue when it loses focus.
 */
public class NumericField extends JTextField {

    int minValue;
    int maxValue;

    public NumericField(int columns, int minValue, int maxValue) {
        super(columns);
        this.minValue = minValue;
        this.maxValue = maxValue;
        setDocument(new NumericDocument());
        addFocusListener(new EmptyTextRestorer(this));
    }

    /** Refuses insertions that leave anything but a number up to maxValue */
    private final class NumericDocument extends PlainDocument {
        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            if (text == null) {
                return;
            }
            String result = getText(0, getLength());
            result = result.substring(0, offset) + text + result.substring(offset);
            for (int i = 0; i < result.length(); i++) {
                if (!Character.isDigit(result.charAt(i))) {
                    return;
                }
            }
            // Up to ten digits fit in a long, so the comparison cannot overflow.
            if (result.length() > 10 || (result.length() > 0 && Long.parseLong(result) > maxValue)) {
                return;
            }
            super.insertString(offset, text, attributes);
        }
    }
}
