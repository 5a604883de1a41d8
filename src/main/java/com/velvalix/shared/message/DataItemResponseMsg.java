package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.Element;

/**
 * Base response with Element<br>
 * This could be a title item
 */
public class DataItemResponseMsg extends Message {
    /**
     * The data  elements that is response to server request
     */
    private Element[] items;

    /**
     * Public constructor which takes a message type
     *
     * @param msg message type
     */
    public DataItemResponseMsg(int msg) {
        super(msg);

    }

    public final void encode(final ByteWriter writer) {
        encodeHeader(writer);
        // setItems must have been called first. Otherwise items is null and this throws.
        writer.writeInt(items.length);
        for (int i = 0; i < items.length; ++i) {
            items[i].visit(writer);
        }
    }

    /**
     * Gets the firste element in the array of items
     *
     * @return an Element
     */
    public final Element getFirstItem() {
        // Throws ArrayIndexOutOfBoundsException when the array is empty.
        return items[0];
    }

    /**
     * Gets the array if items
     *
     * @return array of items
     */
    public final Element[] getItems() {
        return items;
    }

    /**
     * Sets the array of items
     *
     * @param items array of items
     */
    protected final void setItems(final Element[] items) {
        // Stored without copying, so later changes to the caller's array show here.
        this.items = items;
    }

    public String toString() {
        String out = "DataItemResponseMsg[";
        for (int i = 0; i < items.length; i++) {
            out += "[" + items[i] + "]";
        }
        out += "]";
        return out;
    }
}
