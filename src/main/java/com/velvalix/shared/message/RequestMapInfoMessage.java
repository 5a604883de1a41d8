/*
 * Request of type 167 carrying one MapInfo: the reader constructor parses it after the header, and
 * encode writes it back through serialize.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

public final class RequestMapInfoMessage extends Message {

    public RequestMapInfoMessage(DataReader in) throws ParseException {
        super(167, "RequestMapInfoMessage");
        Asserts.assertWithMessage(in != null, null);
        try {
            decodeHeader(in);
            mapInfo = new MapInfo(in);
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    public RequestMapInfoMessage(MapInfo m) {
        super(167, "RequestMapInfoMessage");
        // The map is stored as given, and encode requires it to be non-null.
        mapInfo = m;
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        // super.encodeHeader is the same inherited final method that other messages call as
        // encodeHeader.
        super.encodeHeader(out);
        mapInfo.serialize(out);
    }

    private MapInfo mapInfo;
}
