package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.model.DocBrowserState;
import com.velvalix.shared.model.SelectionState;

final class ActivateAction implements ActionListener {
    private DocumentViewer owner;

    ActivateAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        SelectionState selection;
        DocBrowserState state;
        // Opens the find tool only when browser state exists, display mode is 1, and a current
        // document is set.
        if((state = (DocBrowserState) (selection = owner.selectionState).getState()) != null && state.getDisplayMode() == 1 && state.getCurrentDoc() != -1) {
            owner.showFindTool();
        }
    }
}
