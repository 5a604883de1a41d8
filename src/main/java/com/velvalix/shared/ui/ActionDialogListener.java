/*
 * Forwards each action to a new BackgroundRunner built on this listener, calling its run method
 * directly on the thread that delivers the action.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDialogListener
        implements ActionListener {

    final ExportTool exportTool;

    ActionDialogListener(ExportTool exporttool) {
        exportTool = exporttool;
    }

    public final void actionPerformed(ActionEvent event) {
        BackgroundRunner runner = new BackgroundRunner(this);
        runner.run();
    }
}
