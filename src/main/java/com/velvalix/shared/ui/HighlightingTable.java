package com.velvalix.shared.ui;

import com.velvalix.shared.ui2.TableSorter;

import javax.swing.JTable;

/**
 * The topic table of the topic index: a sorted view of a RowMapping, which builds its own
 * columns. source is the panel that reloads the rows when counts arrive.
 */
final class HighlightingTable extends JTable {

    final TopicsPanel source;

    HighlightingTable(TopicsPanel source) {
        this.source = source;
        RowMapping mapping = new RowMapping(this);
        setAutoCreateColumnsFromModel(false);
        setColumnModel(mapping.getColumnModel());
        setModel(new TableSorter(mapping));
    }
}
