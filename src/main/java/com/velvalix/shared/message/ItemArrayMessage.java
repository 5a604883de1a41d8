/*
 * Builds a type-186 save message whose items come either from one DataItem, wrapped in a
 * one-element array, or from a caller's array.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataItem;

/**
 * Message carrying an array of data items
 */
public final class ItemArrayMessage extends DataItemSaveMessage {
    public ItemArrayMessage(DataItem element) {
        super(186);
        DataItem[] items = new DataItem[1];
        items[0] = element;
        setItems(items);
    }

    public ItemArrayMessage(DataItem[] elements) {
        super(186);
        setItems(elements);
    }
}
