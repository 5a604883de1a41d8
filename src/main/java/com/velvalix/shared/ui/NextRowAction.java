/*
 * Moves the viewer table's selection one row down. It does nothing when no row is selected (-1) or
 * the last row is, so row 3 of 10 moves to 4 and row 9 stays.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextRowAction implements ActionListener {
    private DocumentViewer owner;

    NextRowAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int row;
        if((row = owner.documentTable.getSelectedRow()) == -1)
            return;
        if(row == owner.documentTable.getRowCount() - 1)
            return;
        // Both flags false make this replace the selection with the single new row rather than
        // toggle or extend it.
        owner.documentTable.changeSelection(row + 1, 0, false, false);
    }
}
