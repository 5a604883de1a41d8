package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message used in requesting content images.
 *
 */

public final class RequestContentImageMessage
    extends  Message
{
    /**
     * Constructs from a stream.
     *
     * @param   reader    the stream
     * @throws	ParseException if bad header, etc.
     */
    public RequestContentImageMessage(DataReader reader)
    	throws ParseException
    {
        super(216);

    	Asserts.assertWithMessage (reader != null, null);

        try
        {
            decodeHeader(reader);

            final int LENGTH = reader.readInt();

            if (LENGTH < 0)
                throw new ParseException("Negative content id count: " + LENGTH);

            List<String> ids = new ArrayList<String>();

            // Each id is followed by a short, as encode writes it.
            for (int i = 0; i < LENGTH; i++) {
            	ids.add(reader.readEncodedString());
            	reader.readUnsignedShort();
            }

            this.contentIds = ids.toArray(new String[ids.size()]);
        }
        catch(IOException ex)
        {
            throw new ParseException(ex.toString());
        }
    }

    public RequestContentImageMessage(String[] contentIds) {
        super(216, "RequestContentImageMessage");
        Asserts.assertCondition(true);
        this.contentIds = contentIds;
    }

    /**
     * Writes the header and the content ids.
     *
     * @param   writer      the stream
     */
    public final void encode(ByteWriter writer)
    {
    	Asserts.assertWithMessage (writer != null, null);

        encodeHeader(writer);

        int size = this.contentIds.length;
        writer.writeInt(size);

        for(int index = 0; index < size; index++)
        {
        	writer.writeString(this.contentIds[index]);
        	writer.writeUnsignedShort(0);
        }
    }

    private String[] contentIds = null;
}
