/*
 * Request of type 146 naming one map. The body is a single MapInfo, parsed by the reader
 * constructor and written by encode through serialize.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

public final class RequestMapAccessibleMessage extends Message {

    public RequestMapAccessibleMessage(DataReader in) throws ParseException {
        super(146);
        Asserts.assertWithMessage(in != null, null);
        try {
            decodeHeader(in);
            // MapInfo reads its own fields from the reader, starting right after the header.
            map = new MapInfo(in);
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    public RequestMapAccessibleMessage(MapInfo toAccess) {
        super(146, "RequestMapAccessibleMessage");
        Asserts.assertCondition(true);
        map = toAccess;
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        encodeHeader(out);
        // Encoding needs a non-null map, and the MapInfo constructor stores the value it is given.
        map.serialize(out);
    }

    private MapInfo map;
}
