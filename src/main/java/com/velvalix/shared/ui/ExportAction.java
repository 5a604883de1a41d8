/*
 * Sends the ids of every document in the viewer's table, in displayed row order, to the export
 * tool. This happens only when the view named "ExportTool" is an ExportTool and the table has at
 * least one row.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportAction implements ActionListener {
    private DocumentViewer owner;

    ExportAction(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Tool tool;
        if((tool = owner.application.findView("ExportTool")) instanceof ExportTool && owner.documentTable.getRowCount() > 0) {
            int[] flagsList = new int[owner.documentTable.getRowCount()];

            for(int i = 0; i < owner.documentTable.getRowCount(); ++i) {
                // Each view row is mapped to its model row so the id matches the document shown
                // there; for example, sorted row 0 may read docs[5].
                int row = owner.documentSelection.toModelRow(i);
                flagsList[i] = owner.docs[row].getId();
            }

            ((ExportTool) tool).exportSelection(owner, flagsList);
        }
    }
}
