package com.velvalix.shared.message;

import com.velvalix.shared.model.DataItem;
import com.velvalix.shared.model.Label2;
import com.velvalix.shared.ui2.Asserts;

/**
 * Requests a number of elements.
 */
public final class ItemsRequestMsg extends DataItemSaveMessage {
    /**
     * Creates a ItemsRequestMsg for asking for a Label2
     *
     * @param label Label object which want to get from service
     */
    public ItemsRequestMsg(Label2 label) {
        super(189);
        Asserts.assertWithMessage(label != null, null);
        // A single label is sent as a one-element array.
        Label2[] items = new Label2[1];
        items[0] = label;
        setItems(items);
    }

    /**
     * Creates a ItemsRequestMsg for asking for a
     * a list of DataItem
     *
     * @param elements a list of DataItem
     */
    public ItemsRequestMsg(DataItem[] elements) {
        super(189);
        // The elements array must not be null.
        Asserts.assertWithMessage(elements != null, null);
        setItems(elements);
    }
}
