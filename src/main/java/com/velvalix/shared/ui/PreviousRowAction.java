/*
 * Moves the table selection one row up. The <= 0 test covers both no selection (-1) and the first
 * row, so row 0 stays put and row 5 moves to 4.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousRowAction implements ActionListener {
    private DocumentViewer owner;

    PreviousRowAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int row;
        if((row = owner.documentTable.getSelectedRow()) <= 0)
            return;
        owner.documentTable.changeSelection(row - 1, 0, false, false);
    }
}
