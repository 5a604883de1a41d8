/*
 * Handles the circle button's action. When the button is not yet selected, it marks the button
 * selected and runs one command chosen from the contour source's current selection. A query circle
 * or a one-element Document array switches to context 1. Any other selection falls back to
 * selecting the current document of the selection history, if there is one.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.command.SwitchContextCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.DocBrowserHistory;

final class CommandDispatchAction implements ActionListener {
    private DocumentViewer owner;

    CommandDispatchAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // An already selected button makes the action do nothing, so a repeat press sends no
        // command.
        if(!((DocumentViewer) owner).circleButton.isSelected()) {
            ((DocumentViewer) owner).circleButton.getModel().setSelected(true);
            Object selection;
            // This branch is taken for anything but a query circle or a single document; for
            // example, a two-element Document array or a null selection lands here.
            if(!((selection = owner.contourSource.getSelection()) instanceof QueryCircle) && (!(selection instanceof Document[]) || ((Document[]) ((Document[]) selection)).length != 1)) {
                DocBrowserHistory selectionState;
                ParentPanel state;
                if((state = (ParentPanel) (selectionState = owner.selectionState).current()) == null) {
                    return;
                }

                // With no current panel state the method has already returned. With current
                // document -1 no command runs, though the button stays selected.
                if(state.getCurrentDoc() != -1) {
                    SelectDocumentCommand command;
                    (command = new SelectDocumentCommand(state.getCurrentDoc())).setMode(0);
                    MainFrame.runCommand((Command) command);
                }
            } else {
                MainFrame.runCommand((Command) (new SwitchContextCommand(1)));
            }
        }
    }
}
