package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

/**
 * Requests the cover of a map.
 *
 */

public final class RequestMapCoverMessage
    extends Message
{
    private MapInfo mapInfo;

    /**
     * Constructs a message from a stream.
     *
     * @param   reader   input stream
     * @throws	ParseException if bad header, etc.
     */

    public RequestMapCoverMessage(DataReader reader)
        throws ParseException
    {
        super(117, "RequestMapCoverMessage");

    	Asserts.assertWithMessage (reader != null, null);

        try
        {
            decodeHeader(reader);

            this.mapInfo = new MapInfo(reader);
        }
        catch(IOException ioex)
        {
            throw new ParseException(ioex.toString());
        }
    }

    public final void encode(ByteWriter writer)
    {
    	Asserts.assertWithMessage (writer != null, null);

        super.encodeHeader(writer);

    	this.mapInfo.serialize(writer);
    }
}
