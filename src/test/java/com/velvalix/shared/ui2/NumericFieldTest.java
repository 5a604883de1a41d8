package com.velvalix.shared.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.junit.jupiter.api.Test;

/** The grace-period field of the publish setup: a whole number from its minimum to its maximum. */
class NumericFieldTest {

    @Test
    void acceptsOnlyDigitsUpToTheMaximum() {
        NumericField field = new NumericField(3, 0, 999);
        field.setText("15");
        assertEquals("15", field.getText());

        // A non-digit or a value above 999 leaves the text as it was.
        field.replaceSelection("x");
        assertEquals("15", field.getText());
        field.setCaretPosition(2);
        field.replaceSelection("00");
        assertEquals("15", field.getText());
        field.replaceSelection("0");
        assertEquals("150", field.getText());
    }

    @Test
    void emptyFieldGetsTheMinimumWhenFocusIsLost() {
        NumericField field = new NumericField(3, 5, 999);
        field.setText("");
        for (FocusListener l : field.getFocusListeners()) {
            l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
        assertEquals("5", field.getText());
    }
}
