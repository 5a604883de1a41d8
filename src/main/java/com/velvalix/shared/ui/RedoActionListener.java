/*
 * Redoes the next command in the frame's command history, then refreshes the undo tool so its
 * labels and items match the new history.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RedoActionListener implements ActionListener {

    private UndoTool tool;

    public RedoActionListener(UndoTool tool) {
        this.tool = tool;
    }

    public final void actionPerformed(ActionEvent event) {
        MainFrame.getCommands().redo();
        tool.refresh();
    }
}
