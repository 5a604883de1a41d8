package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * Response to save data item message
 */
public final class SaveDataItemResponseMsg extends Message {
    private int[] itemIds = null;

    /**
     * Constructs a SaveDataItemResponseMsg
     *
     * @param reader byte reader of data for response
     * @throws ParseException when parsing the message to java object fails
     */
    public SaveDataItemResponseMsg(DataReader reader) throws ParseException {
        super(191);
        try {
            decodeHeader(reader);

            //read corresponding ids
            int count = reader.readInt();
            // A negative count is rejected before allocating.
            if (count < 0) {
                throw new ParseException("Invalid item id count: " + count);
            }
            // The server's id count is asserted to be even.
            Asserts.assertCondition(count % 2 == 0);
            itemIds = new int[count];
            for (int idx = 0; idx < itemIds.length; idx++) {
                itemIds[idx] = reader.readInt();
            }

        }
        catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Get array of item ids
     *
     * @return item ids
     */
    public int[] getItemIds() {
        return itemIds;
    }

    public String toString() {
        String out = "SaveDataItemResponseMessage: [";
        // Output looks like "[ , 4 , 9]". itemIds is set only by decoding.
        for (int i = 0; i < itemIds.length; i++) {
            out += " , " + itemIds[i];
        }
        out += "]";
        return out;
    }

    /**
     * Encodes SaveDataItemResponseMsg to byte stream
     *
     * @param writer encoder
     */
    @Override
	public void encode(final ByteWriter writer) {
        Asserts.assertCondition(itemIds != null);
        encodeHeader(writer);
        // Mirrors decoding: an int count, then one int per id.
        writer.writeInt(itemIds.length);
        for (int i = 0; i < itemIds.length; ++i) {
            writer.writeInt(itemIds[i]);
        }
    }
}
