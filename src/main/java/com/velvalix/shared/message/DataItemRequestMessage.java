/*
 * Requests data items under a type chosen by subclasses, as parallel arrays of ids and fetch masks
 * with one mask per id. The wire body is an int count, then for each item an int id and a 16-bit
 * mask; encode writes it and the reader constructor parses it.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;
import java.util.Arrays;

public class DataItemRequestMessage extends Message {

    public DataItemRequestMessage(int type, int id, int fetchMask) {
        super(type);
        // Both building constructors require every mask to be nonzero.
        Asserts.assertWithMessage(fetchMask != 0, "Fetchmask is 0.");
        int[] idTemp = new int[1];
        idTemp[0] = id;
        int[] maskTemp = new int[1];
        maskTemp[0] = fetchMask;
        ids = idTemp;
        fetchMasks = maskTemp;
    }

    public DataItemRequestMessage(int type, int ids[], int fetchMasks[]) {
        super(type);
        Asserts.assertCondition(ids.length == fetchMasks.length);
        for (int i = 0; i < fetchMasks.length; i++)
            Asserts.assertWithMessage(fetchMasks[i] != 0, "fetchMask is 0");
        this.ids = ids;
        this.fetchMasks = fetchMasks;
    }

    public DataItemRequestMessage(int type, DataReader in)
        throws ParseException {
        super(type);
        try {
            decodeHeader(in);
            int numItems = in.readInt();
            if (numItems < 0)
                throw new ParseException("Invalid item count: " + numItems);
            // The arrays start at most 64 long and grow only as items are actually read, so a huge
            // count from the stream cannot force a huge allocation before its data arrives. They
            // double while more remains than has been read, then jump to the exact size: for 200
            // items, 64 becomes 128 at i=64, then 200 at i=128.
            ids = new int[Math.min(numItems, 64)];
            fetchMasks = new int[ids.length];
            for (int i = 0; i < numItems; i++) {
                if (i == ids.length) {
                    ids = Arrays.copyOf(ids, numItems - i > i ? i * 2 : numItems);
                    fetchMasks = Arrays.copyOf(fetchMasks, ids.length);
                }
                ids[i] = in.readInt();
                fetchMasks[i] = in.readUnsignedShort();
            }
        } catch (IOException ioe) {
            throw new ParseException("Error while reading message: " + ioe);
        }
    }

    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);
        Asserts.assertWithMessage(ids != null && fetchMasks != null, "Data to encode not available");
        Asserts.assertWithMessage((ids.length == fetchMasks.length), "Invalid request for data");
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
            // Only the low 16 bits of each mask are written, and the decoder reads them back
            // unsigned.
            out.writeShort((short) fetchMasks[i]);
        }
    }

    @Override
    public String toString() {
        String s = new String();
        s += "DataItemReqMsg:";
        for (int i = 0; i < ids.length; i++)
            s += "\nid: " + ids[i] + "  fetch: " + fetchMasks[i];
        return s;
    }


    private int[] fetchMasks;
    private int ids[];
}
