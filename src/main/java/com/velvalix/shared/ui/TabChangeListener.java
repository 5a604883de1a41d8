/*
 * Reports tab switches as display-mode changes, where the summary panel tab is mode 0 and any
 * other tab is mode 1.
 */
package com.velvalix.shared.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.velvalix.shared.command.ChangeDisplayModeCommand;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;

final class TabChangeListener implements ChangeListener {
    private DocumentViewer owner;

    TabChangeListener(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        int mode = owner.tabs.getSelectedComponent() == owner.summaryPanel ? 0 : 1;

        // Moving to mode 1 cancels any active cell edit, discarding it rather than committing it.
        if(owner.cellEditor != null && mode == 1)
            owner.cellEditor.cancelCellEditing();

        // The busy flag is read while holding the viewer's monitor, and no mode command is sent
        // while it is set.
        synchronized(owner) {
            if(!((DocumentViewer) owner).busy) {
                MainFrame.runCommand((Command) new ChangeDisplayModeCommand(mode));
            }
        }
    }
}
