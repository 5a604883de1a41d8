package com.velvalix.shared.message;

import com.velvalix.shared.model.DataItem;

/**
 * Message to perform a save operation, which should come with a reply.
 *
 */

public final class ObjectBatchReplyMessage
    extends DataItemSaveMessage
{
    /**
     * Constructs an empty message for Batch Items, setting type.
     */

    public ObjectBatchReplyMessage(DataItem item)
    {
        super(187);

        DataItem [] items = new DataItem[1];
        items[0] = item;

        setItems(items);
    }

    public ObjectBatchReplyMessage(DataItem[] items)
    {
        super(187);

        setItems(items);
    }

}
