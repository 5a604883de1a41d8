package com.velvalix.publisher.dialogs;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.model.DocGroup;

/** Manages the data model for the documents grid table */
final class DocumentTableModel extends ListTableModel {

    /** Reference back to parent object */
    private PublishSetupDialog owner;

    /** Names of the columns in the grid */
    private String[] columnNames = {
        com.velvalix.publisher.Messages.getMessages().getString("Name"),  //$NON-NLS-1$
        com.velvalix.publisher.Messages.getMessages().getString("Type"),  //$NON-NLS-1$
        com.velvalix.publisher.Messages.getMessages().getString("#_Docs"),  //$NON-NLS-1$
        com.velvalix.publisher.Messages.getMessages().getString("Modification_Date")};  //$NON-NLS-1$

    /** Whether or not to display the group type */
    private boolean showType;

    /** Constructor from scratch */
    public DocumentTableModel(PublishSetupDialog builtFrom, boolean showTypes) {
        // The owner is stored here because the ListTableModel constructor does not keep it.
        super(builtFrom);
        this.owner = builtFrom;
        showType = showTypes;
    }

    /** This model has 4 standard columns */
    public final int getColumnCount() {
        // Must not exceed columnNames.length, because getColumnName indexes that array directly.
        return 4;
    }

    /** Returns the name of a column in the grid */
    @Override
    public final String getColumnName(int name) {
        return columnNames[name];
    }

    /** Gets the value of a specific cell in the group */
    public final Object getValueAt(int row, int column) {
        // getItem asserts that the row is below the item count.
        DocGroup group = (DocGroup) getItem(row);
        Asserts.assertCondition(group != null);
        Object result = null;
        switch (column) {

            // Return the name of the node
            case 0:
                result = group.getName();
                break;

            // Return the name of the type of the node
            case 1:
                // Every row shows the same published icon. The value is null when types are
                // hidden.
                result = showType ? owner.publishedIcon : null;
                break;

            // Return the number of documents in the node
            case 2:
                // The count is boxed, because cells are returned as Objects.
                result = new Integer(group.getNumDocs());
                break;

            // Return the modification date of the group
            case 3:
                // Any column outside 0 to 3 returns null.
                result = group.getStartTime();
                break;
        }

        // Return the final result
        return result;
    }
}
