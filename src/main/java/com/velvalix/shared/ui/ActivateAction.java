/*
 * Opens the viewer's find tool when the action fires, but only if the selection history has a
 * current panel state that is in display mode 1 and has a current document, meaning one that is
 * not -1.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocBrowserHistory;

final class ActivateAction implements ActionListener {
    private DocumentViewer owner;

    ActivateAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        DocBrowserHistory selection;
        ParentPanel state;
        if((state = (ParentPanel) (selection = owner.selectionState).current()) != null && state.getDisplayMode() == 1 && state.getCurrentDoc() != -1) {
            owner.showFindTool();
        }
    }
}
