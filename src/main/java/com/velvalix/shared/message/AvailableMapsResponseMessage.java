/*
 * Carries a list of MapInfo records under message type 101, parsed from a DataReader or written to
 * a ByteWriter. Both directions use the same body: after the shared header comes one byte, then an
 * unsigned short count, then each MapInfo in order.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

public final class AvailableMapsResponseMessage extends Message {

    public AvailableMapsResponseMessage(DataReader in) throws ParseException {
        super(101, "AvailableMapsResponseMessage");
        Asserts.assertWithMessage(in != null, null);

        try {
            decodeHeader(in);
            // This byte is read only to stay aligned with encode, which writes a zero here.
            in.readUnsignedByte(); // unused byte
            int numMaps  = in.readUnsignedShort();
            mapInfos = new MapInfo[numMaps];
            for (int i = 0; i < numMaps; i++) {
                mapInfos[i] = new MapInfo(in);
            }
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        encodeHeader(out);
        out.writeUnsignedByte(0);
        // A null array is written as an empty list with count 0.
        int numMaps = mapInfos != null ? mapInfos.length: 0;
         out.writeUnsignedShort(numMaps);
        for (int i = 0; i < numMaps; i++) {
            mapInfos[i].serialize(out);
        }
    }

    private MapInfo[] mapInfos;
}
