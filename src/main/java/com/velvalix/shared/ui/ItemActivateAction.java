package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.ViewOriginalDocumentCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocBrowserState;
import com.velvalix.shared.model.SelectionState;

final class ItemActivateAction implements ActionListener {
    private DocumentViewer owner;

    ItemActivateAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        SelectionState selection;
        DocBrowserState state;
        if((state = (DocBrowserState) (selection = owner.selectionState).getState()) != null) {
            int docId;
            // -1 means no current document. Otherwise the id goes through the sorter's toModelRow
            // before the command runs.
            if((docId = state.getCurrentDoc()) != -1) {
                MainFrame.runCommand(new ViewOriginalDocumentCommand(owner.sorter.toModelRow(docId)));
            }
        }
    }
}
