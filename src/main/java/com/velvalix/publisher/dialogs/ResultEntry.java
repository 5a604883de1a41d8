package com.velvalix.publisher.dialogs;

import com.velvalix.shared.ui2.Asserts;

/** Encapsulates the label and value for a result entry */
final class ResultEntry {

    /** Kind of entry, either 0 or 1 */
    private int kind;

    /** What should be displayed to describe this entry */
    private String label;

    /** Value of this entry */
    private String value;

    /** Stores a kind, a label, and a value */
    public ResultEntry(PublishSetupDialog parent, int type, String query, String result) {
        Asserts.assertCondition(type == 0 || type == 1);
        Asserts.assertCondition(query != null);
        kind = type;
        label = query;
        value = result;
    }

    /** Returns the kind of this entry */
    public final int getKind() {
        return kind;
    }

    /** Returns the label for this entry */
    public final String getLabel() {
        return label;
    }

    /** Gets the value for this entry */
    public final String getValue() {
        return value;
    }
}
