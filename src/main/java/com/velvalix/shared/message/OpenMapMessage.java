package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

/**
 * Message used to open a map.
 *
 */

public final class OpenMapMessage
    extends Message
{
    private MapInfo mapInfo;


    /**
     * Constructs a message to help open a map from a stream.
     *
     * @param   reader   input stream
     * @throws ParseException if bad header, etc.
     */

    public OpenMapMessage(DataReader reader)
        throws ParseException
    {
        super(108, "OpenMapMessage");

        Asserts.assertWithMessage(reader != null, null);

        try
        {
            decodeHeader(reader);

            mapInfo = new MapInfo(reader);
        }
        catch (IOException ioex)
        {
            throw new ParseException(ioex.toString());
        }
    }

    public OpenMapMessage(MapInfo info)
    {
        super(108, "OpenMapMessage");

        Asserts.assertCondition (info != null);

        mapInfo = info;
    }

    public final void encode(ByteWriter writer)
    {
        Asserts.assertWithMessage (writer != null, null);

        encodeHeader(writer);

        mapInfo.serialize(writer);
    }

    public final String toString()
    {
        return "OpenMapMessage || " + mapInfo.toString();
    }
}
