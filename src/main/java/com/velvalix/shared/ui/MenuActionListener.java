/*
 * Turns each menu action into a PrintSnapshotCommand handed to MainFrame.runCommand, ignoring the
 * event's contents.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.PrintSnapshotCommand;
import com.velvalix.shared.framework.MainFrame;

final class MenuActionListener implements ActionListener {
    private PrintTool tool;

    MenuActionListener(PrintTool tool) {
        this.tool = tool;
    }

    public final void actionPerformed(ActionEvent e) {
        // Each click builds its own command object.
        MainFrame.runCommand(new PrintSnapshotCommand());
    }

}
