/*
 * Submits the search panel's query text as an ExplicitQueryCommand, or beeps when the text is
 * empty or only whitespace.
 */
package com.velvalix.shared.ui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.ExplicitQueryCommand;
import com.velvalix.shared.framework.MainFrame;

final class TextSubmitAction implements ActionListener {
    private SearchToolPanel panel;

    TextSubmitAction(SearchToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String text;
        if((text = panel.queryField.getText()).trim().length() > 0) {
            // The untrimmed text is sent, because trimming only serves the emptiness test; "  cats
            // " goes out with its spaces.
            MainFrame.runCommand((Command) new ExplicitQueryCommand(text));
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
