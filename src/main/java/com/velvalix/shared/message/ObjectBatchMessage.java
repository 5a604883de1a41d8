package com.velvalix.shared.message;

import com.velvalix.shared.model.DataItem;

/**
 * Message to perform a save operation, which should come with a reply.
 *
 */

public final class ObjectBatchMessage
    extends DataItemSaveMessage
{
    /**
     * Constructs an empty message for Batch Items, setting type.
     */

    public ObjectBatchMessage(DataItem item)
    {
        super(188);

        DataItem [] items = new DataItem[1];
        items[0] = item;

        setItems(items);
    }

    public ObjectBatchMessage(DataItem[] items)
    {
        super(188);

        setItems(items);
    }
}
