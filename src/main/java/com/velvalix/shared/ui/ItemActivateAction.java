package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.ViewOriginalDocumentCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocBrowserHistory;

final class ItemActivateAction implements ActionListener {
    private DocumentViewer owner;

    ItemActivateAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        DocBrowserHistory selection;
        ParentPanel state;
        if((state = (ParentPanel) (selection = owner.selectionState).current()) != null) {
            int docId;
            // -1 means no current document. Otherwise the id is looked up as a Document in the
            // sorter's label table before the command runs.
            if((docId = state.getCurrentDoc()) != -1) {
                MainFrame.runCommand(new ViewOriginalDocumentCommand(owner.sorter.getLabel(docId)));
            }
        }
    }
}
