/*
 * Base for messages that save data items: a subclass supplies the type and sets the items, and
 * encode writes an int count followed by each item's own writeTo output.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataItem;

public class DataItemSaveMessage extends Message {

    DataItemSaveMessage(int messageType) {
        super(messageType);
    }

    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);
        // items must be set through setItems before encode or toString runs.
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].writeTo(out);
        }
    }

    @Override
    public String toString() {
        String s = "DataItemSaveMsg[";
        for (int i = 0; i < items.length; i++)
            s += "[" + items[i] + "]";
        s += "]";
        return s;
    }

    protected final void setItems(DataItem[] newItems) {
        items = newItems;
    }

    private DataItem[] items;

}
