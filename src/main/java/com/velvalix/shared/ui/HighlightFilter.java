/*
 * Colours a document URI blue when it parses to an id other than -1 and, if the owner has a date
 * range, its label falls inside it.
 */
package com.velvalix.shared.ui;

import java.awt.Color;

import com.velvalix.shared.model.DocumentUrlParser;
import com.velvalix.shared.ui2.ColorScheme;

final class HighlightFilter implements ColorScheme {

    HighlightFilter(TopTenTool owner) { this.owner = owner; }

    public final boolean hasColor(String uri) {
        // determine the identifier
        int id = DocumentUrlParser.parseDocumentId(uri);
        if (id == -1)
            return false;

        // if date-range exists, and the document does not match,
        //    then no-color
        if (owner.dateRange != null) {
            // A null date range skips this check, so every parsed id gets colour.
            return TopTenTool.isInDateRange(owner, owner.registry.getLabel(id));
        }

        return true;
    }

    public final Color getColor(String uri) {
        return Color.blue;
    }

    private TopTenTool owner;

}
