/*
 * Wraps a Document so results sort by title; the DocumentViewer arguments are not kept.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.Asserts;

final class LoadResultItem
        implements Comparable {

    private Document document;

    /**
     * Leaves document null, so getDocument returns null and compareTo cannot be used on this item.
     */
    public LoadResultItem(DocumentViewer documentviewer) {
    }

    public LoadResultItem(DocumentViewer documentsviewer, Document document) {
        Asserts.assertCondition(document != null);
        this.document = document;
    }

    public final Document getDocument() {
        return document;
    }

    public final int compareTo(Object obj) {
        if (obj instanceof LoadResultItem) {
            LoadResultItem loadresultitem = (LoadResultItem) obj;
            Document result = loadresultitem.document;
            return document.getTitle().compareTo(result.getTitle());
        } else {
            // This item sorts before any object that is not a LoadResultItem.
            return -1;
        }
    }
}
