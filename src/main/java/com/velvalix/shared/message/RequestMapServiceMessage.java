/*
 * Carries a MapInfo for a map service request. It is built either from a MapInfo or by decoding a
 * stream. The stream constructor reads the header and then the MapInfo, and encode writes the
 * header and then serializes the MapInfo, so the two must stay in the same order.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

/**
 * Requests a map service.
 *
 */
public final class RequestMapServiceMessage
    extends Message
{
    /**
     * Constructs a message from a stream.
     *
     * @param   reader   input stream
     * @throws ParseException if bad header, etc.
     */
    public RequestMapServiceMessage(DataReader reader)
        throws ParseException
    {
        super(152);

        Asserts.assertWithMessage(reader != null, null);

        try
        {
            decodeHeader(reader);

            // MapInfo consumes the rest of the message body itself; any IOException it raises
            // becomes a ParseException.
            this.mapInfo = new MapInfo(reader);

        }
        catch (IOException ioex)
        {
            throw new ParseException(ioex.toString());
        }
    }

    public RequestMapServiceMessage(MapInfo info)
    {
        super(152, "RequestMapServiceMessage");

        // This asserts that the MapInfo is present, since encode dereferences it.
        Asserts.assertCondition (info != null);

        this.mapInfo = info;
    }

    public final void encode(ByteWriter writer)
    {
        Asserts.assertWithMessage (writer != null, null);

        encodeHeader(writer);

        // The MapInfo's own serialize call decides the body layout, and it must match what the
        // MapInfo stream constructor reads.
        this.mapInfo.serialize(writer);
    }

    private MapInfo mapInfo;
}
