/*
 * Runs a SearchCommand with the query field's text on each action, unless the text is blank.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.SearchCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener
        implements ActionListener {

    private SearchToolPanel searchPanel;

    SearchActionListener(SearchToolPanel searchtoolpanel) {
        searchPanel = searchtoolpanel;
    }

    public final void actionPerformed(ActionEvent event) {
        String s = searchPanel.queryField.getText();
        // Blankness is tested on the trimmed text but the untrimmed text is sent: spaces alone run
        // nothing, while " maps " is searched with its spaces.
        if (s.trim().length() > 0) {
            com.velvalix.shared.command.Command command = new SearchCommand(s);
            MainFrame.runCommand(command);
        }
    }
}
