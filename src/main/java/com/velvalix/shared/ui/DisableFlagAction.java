/*
 * Runs ShowDocViewerCommand with false on any action; the viewer passed to the constructor is not
 * kept.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.ShowDocViewerCommand;
import com.velvalix.shared.framework.MainFrame;

final class DisableFlagAction implements ActionListener {
    DisableFlagAction(DocumentViewer owner) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MainFrame.runCommand(new ShowDocViewerCommand(false));
    }
}
