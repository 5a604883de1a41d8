package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ItemIdList;
import com.velvalix.shared.ui2.TableSorter;

/**
 * Points the table model at the project's current axis and reloads the table.
 */
final class RefreshModelRunnable implements Runnable {

    private TopicsPanel topicsPanel;

    RefreshModelRunnable(TopicsPanel topicspanel) {
        topicsPanel = topicspanel;
    }

    public final void run() {
        HighlightingTable table = topicsPanel.table;
        ItemIdList axis = MainFrame.getProject().getAxis();
        TableSorter model = (TableSorter) table.getModel();
        RowMapping rowmapping = (RowMapping) model.getModel();
        // The reload clears the table's selection: the panel's own change, so no topic command is
        // sent, and the selected topics are selected again afterwards.
        topicsPanel.updating = true;
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = model.toModelRow(selected[i]);
        }
        // point the row mapping at the current axis and refresh the table
        rowmapping.source = axis;
        // rows must be read from the new axis before the table is told its data changed.
        rowmapping.rowCount = rowmapping.source.getRows();
        rowmapping.fireTableDataChanged();
        // Applies a default sort on column 1 only when no sort column is set, so a user's chosen
        // sort survives refreshes.
        if (model.getSortColumn() == -1) {
            model.sortByColumn(1, false);
        }
        for (int i = 0; i < selected.length; i++) {
            int row = model.toViewRow(selected[i]);
            if (row >= 0) {
                table.addRowSelectionInterval(row, row);
            }
        }
        topicsPanel.updating = false;
    }
}
