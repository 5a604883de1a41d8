/*
 * A table over the given model whose header labels ignore the model's names and read "column "
 * plus the index, so index 2 shows "column 2".
 */
package com.velvalix.shared.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class ColumnNamedTable extends JTable {
    ColumnNamedTable(DocumentViewer owner, TableModel tableModel) {
        super(tableModel);
    }

    @Override
    public final String getColumnName(int columnIndex) {
        return "column " + columnIndex;
    }
}
