package com.velvalix.publisher.dialogs;

import com.velvalix.shared.ui2.Asserts;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** Stores data for a table model that is based on a list of objects */
abstract class ListTableModel extends AbstractTableModel {

    /** The objects shown as rows */
    private Vector items = new Vector();

    /** Constructs an empty model */
    ListTableModel(PublishSetupDialog creator) {
    }

    /** Adds an item to the model and updates the table */
    public final void addItem(Object fieldRef) {
        // Nulls are rejected but duplicates are allowed. Each add refreshes the whole table.
        Asserts.assertCondition(fieldRef != null);
        items.addElement(fieldRef);
        fireTableDataChanged();
    }

    /** Removes the specified item from the backing data */
    public final void removeItem(Object operationCode) {
        Asserts.assertCondition(operationCode != null);
        // Removes only the first equal element. An absent item is ignored, but the table is still
        // refreshed.
        items.removeElement(operationCode);
        fireTableDataChanged();
    }

    /** Returns the item at the specified row */
    public final Object getItem(int ID) {
        // Only the upper bound is asserted. A negative index fails inside elementAt instead.
        Asserts.assertCondition(ID < items.size());
        return (items.elementAt(ID));
    }

    /** Returns the items at the specified rows */
    public final Object[] getItems(int[] ids) {
        // An empty selection is asserted against, so callers must pass at least one row.
        Asserts.assertCondition(ids.length > 0);
        Object[] result = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = getItem(ids[i]);
        }
        return result;
    }

    /** Deletes all the items from the model */
    public final void clearItems() {
        items.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return items.size();
    }
}
