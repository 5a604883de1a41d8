/*
 * Outgoing message of type 201 that writes the shared header and then the item's fields, passing
 * writeFields the fixed value 4094 held in chunkSize.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.ItemDescriptor;

public final class DataItemDisplayMessage extends Message {

    public DataItemDisplayMessage(ItemDescriptor item, int fragIndex) {
        super(201);
        this.item = item;
        this.chunkSize = 4094;
    }

    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);
        item.writeFields(out, chunkSize);
    }


    private ItemDescriptor item = null;
    private int chunkSize = 0;
}
