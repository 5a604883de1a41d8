/*
 * Runs the search dialog's query, or refuses it when it is too long. The text is trimmed and
 * compared with the limit returned by the SearchDialog's inheritKeyBindings. A longer text shows a
 * multi-line error through MainFrame.showError and runs nothing. Otherwise a new
 * ExplicitQueryCommand is stored in the dialog's currentQuery, gets the dialog as its listener,
 * and runs.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.command.ExplicitQueryCommand;
import com.velvalix.shared.framework.MainFrame;

final class QueryValidationAction implements ActionListener {
    private SearchDialog queryPanel;

    QueryValidationAction(SearchDialog panel) {
        this.queryPanel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        String text = this.queryPanel.queryArea.getText().trim();
        // The limit is inclusive. With a limit of 100, a trimmed text of 100 characters runs and
        // one of 101 is rejected; surrounding spaces do not count.
        if (text.length() > this.queryPanel.inheritKeyBindings()) {
            String[] message = {
                    Messages.getMessages().getString(
                            "Invalid_Query"), //$NON-NLS-1$
                    Messages
                            .getMessages()
                            .getString(
                                    "The_query_you_entered_is_too_long"), //$NON-NLS-1$
                    MessageFormat.format(
                            Messages
                                    .getMessages()
                                    .getString(
                                            "This_type_of_query_cannot_be_longer"), //$NON-NLS-1$
                            Integer.valueOf(queryPanel.inheritKeyBindings())),
                    " ", //$NON-NLS-1$
                    Messages.getMessages().getString(
                            "Please_correct_your_query_and_try_again") }; //$NON-NLS-1$
            MainFrame.showError(message, Messages.getMessages().getString(
                    "Invalid_Query_Syntax")); //$NON-NLS-1$
        } else {
            this.queryPanel.currentQuery = new ExplicitQueryCommand( text,
                this.queryPanel.searchMode, 1);
            // The dialog is registered as a listener before runCommand starts the command.
            this.queryPanel.currentQuery.addListener(this.queryPanel);
            MainFrame.runCommand(this.queryPanel.currentQuery);
        }
    }
}
