/*
 * Clears the topics table's selection, then runs a SelectTopicCommand with no arguments and a
 * GroupSelectCommand with null and false through MainFrame.runCommand.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.command.SelectTopicCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSelectionListener implements ActionListener {

    private TopicsPanel topicsPanel;

    ClearSelectionListener(TopicsPanel topicspanel) {
        topicsPanel = topicspanel;
    }

    public final void actionPerformed(ActionEvent event) {
        // The table is cleared first, so both commands run after the view already shows no
        // selection.
        topicsPanel.table.clearSelection();
        com.velvalix.shared.command.Command command = new SelectTopicCommand();
        MainFrame.runCommand(command);
        command = new GroupSelectCommand(null, false);
        MainFrame.runCommand(command);
    }
}
