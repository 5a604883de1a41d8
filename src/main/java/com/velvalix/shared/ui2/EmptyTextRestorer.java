/*
 * Focus listener that, when a numeric field loses focus with empty text, fills it with the field's
 * minimum value written as decimal text.
 */
package com.velvalix.shared.ui2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class EmptyTextRestorer extends FocusAdapter {

    private NumericField target;

    EmptyTextRestorer(NumericField target) {
        this.target = target;
    }

    @Override
    public final void focusLost(FocusEvent event) {
        if (this.target.getText().length() == 0) {
            this.target.setText("" + this.target.minValue);
        }
    }

}
