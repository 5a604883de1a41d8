package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Undoes the last command, then refreshes the tool so the undo and redo items match the new
 * command history.
 */
final class RefreshActionListener implements ActionListener {

    private UndoTool tool;

    RefreshActionListener(UndoTool tool) {
        this.tool = tool;
    }

    public final void actionPerformed(ActionEvent event) {
        MainFrame.getCommands().undo();
        tool.refresh();
    }
}
