/*
 * Wraps one string that follows the message header. It can only be constructed by decoding a
 * stream, and encode writes the header and then the string in the same order that the constructor
 * reads them.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

/**
 * This message encapsulates a simple string value
 *
 */

public final class StringValueMessage
    extends Message
{
    private String value;

    /**
     * Constructs a message.
     */

    public StringValueMessage(DataReader in)
        throws ParseException
    {
        super(184);

        Asserts.assertWithMessage (in != null, null);

        try
        {
            decodeHeader(in);

            // The whole body is this single encoded string.
            value = in.readEncodedString();

        }
        catch (IOException e)
        {
            throw new ParseException(e.toString());
        }
    }

    public final void encode(ByteWriter writer)
    {
        Asserts.assertWithMessage (writer != null, null);

        encodeHeader(writer);

        // writeString must produce the form that readEncodedString expects.
        writer.writeString(value);
    }

}
