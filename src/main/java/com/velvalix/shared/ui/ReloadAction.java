/*
 * Opens the viewer's find tool on every action, skipping the display-mode and current-document
 * checks that ActivateAction applies first.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadAction implements ActionListener {
    private DocumentViewer owner;

    ReloadAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.showFindTool();
    }
}
