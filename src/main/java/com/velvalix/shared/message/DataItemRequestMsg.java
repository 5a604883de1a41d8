package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * Message is used to request one or more data items
 * from the server
 */
public class DataItemRequestMsg extends Message {
    private String[] itemIds;
    private int[] fetchMasks;

    /**
     * Constructor of DataItemRequestMsg for one item
     *
     * @param subType    Which subtype of message
     * @param id         id of element
     * @param fetchMask   which data we would like to fetch
     */
    public DataItemRequestMsg(int subType, String id, int fetchMask) {
        super(208);
        // A zero mask is asserted against.
        Asserts.assertWithMessage(fetchMask != 0, "Fetchmask is 0.");
        String[] ids = new String[1];
        int[] masks = new int[1];
        ids[0] = id;
        masks[0] = fetchMask;
        this.itemIds = ids;
        this.fetchMasks = masks;
    }

    /**
     * Constructor for decoding the message
     *
     * @param subType specifies the exact message type
     * @param reader  the decoder
     * @throws ParseException if decoding fails
     */
    public DataItemRequestMsg(int subType, DataReader reader) throws ParseException {
        super(208);
        try {

            decodeHeader(reader);

            // get items
            int itemCount = reader.readInt();
            // A negative count is rejected before allocating either array.
            if (itemCount < 0) {
                throw new ParseException("Invalid item count: " + itemCount);
            }
            // Parallel arrays: fetchMasks[i] belongs to itemIds[i].
            itemIds = new String[itemCount];
            fetchMasks = new int[itemCount];

            for (int i = 0; i < itemCount; i++) {
                // get and store ids
                itemIds[i] = reader.readEncodedString();
                // get and store masks
                fetchMasks[i] = reader.readUnsignedShort();
            }


        } catch (IOException ex) {
            throw new ParseException("Error while reading message: " + ex);
        }
    }

    /**
     * Encodes the data to sending stream
     *
     * @param writer the encoder
     */
    public final void encode(final ByteWriter writer) {
        encodeHeader(writer);

        Asserts.assertWithMessage(itemIds != null && fetchMasks != null, "Data to encode not available");
        // Each id needs exactly one mask, or the pairs below would misalign.
        Asserts.assertWithMessage(itemIds.length == fetchMasks.length, "Invalid request for data");

        writer.writeInt(itemIds.length);

        for (int i = 0; i < itemIds.length; i++) {
            writer.writeString(itemIds[i]);

            // The cast keeps the low 16 bits, e.g. 0x1FFFF is sent as 0xFFFF and decoded as 65535.
            writer.writeShort((short) fetchMasks[i]);
        }

    }

    public String toString() {
        String out = new String();

        out += "DataItemReqMsg:";
        for (int i = 0; i < itemIds.length; ++i) {
            String idStr = itemIds[i];
            int fMask = fetchMasks[i];
            out += "\n" + "id: " + idStr + "  fetch: " + fMask;
        }
        return out;
    }
}
