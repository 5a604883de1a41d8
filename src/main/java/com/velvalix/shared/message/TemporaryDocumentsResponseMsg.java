/*
 * Carries a query document id and a list of temporary document ids; the constructor decodes
 * header, query id, count and ids in that order, and encode writes them back in the same layout.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;
import java.util.Arrays;

public final class TemporaryDocumentsResponseMsg extends Message {
    private int[] tempDocIds = null;
    private int queryDocId = -1;

    public TemporaryDocumentsResponseMsg(final DataReader reader) throws ParseException {
        super(134);

        // Decode the message
        try {
            decodeHeader(reader);
            queryDocId = reader.readInt();
            int size = reader.readInt();
            if (size < 0) {
                throw new ParseException("Invalid temporary document count: " + size);
            }
            // The array starts at most 1024 long and grows only as ids are actually read, so a
            // large declared count alone does not allocate a large array.
            tempDocIds = new int[Math.min(size, 1024)];
            for (int i = 0; i < size; ++i) {
                if (i == tempDocIds.length) {
                    // Doubles the capacity, capped at size, and the 2L product keeps the doubling
                    // from overflowing int; for example, size 3000 grows 1024, then 2048, then
                    // 3000.
                    tempDocIds = Arrays.copyOf(tempDocIds, (int) Math.min(size, tempDocIds.length * 2L));
                }
                tempDocIds[i] = reader.readInt();
            }
        } catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    public void encode(final ByteWriter writer) {
        encodeHeader(writer);
        writer.writeInt(queryDocId);
        // After a full decode the array length equals the decoded count, so this round-trips the
        // same count.
        writer.writeInt(tempDocIds.length);
        for (int i = 0; i < tempDocIds.length; ++i) {
            writer.writeInt(tempDocIds[i]);
        }
    }

    public int[] getTempDocIds() {
        return tempDocIds;
    }

    public int getQueryDocId() {
        return queryDocId;
    }

    public String toString() {
        String out = "TemporaryDocumentsResponseMsg ";
        out += "TempDocIds[";
        if (tempDocIds != null) {
            for (int i = 0; i < tempDocIds.length; i++) {
                out += tempDocIds[i] + ",";
            }
        }
        out += "] QueryDocId: " + queryDocId;
        return out;
    }
}
