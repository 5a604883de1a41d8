package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Message used for a response to the client to the Request (for the start and end dates for a service).
 */

public final class TimeSliceResponseMessage
    extends Message
{
    private int[] values = null;

    /**
     * Constructs a message.
     *
     * @param   reader  input stream
     *
     * @exception   ParseException  if bad header, etc.
     */

    public TimeSliceResponseMessage(DataReader reader)
        throws ParseException
    {
        super(148);

        try
        {
            super.decodeHeader(reader);

            final int LENGTH = reader.readInt();

            values = readInts(reader, LENGTH);

        }
        catch (IOException ex)
        {
            throw new ParseException("TimeSliceResponseMsg Error: " + ex.toString());
        }
    }

    /**
     * Writes the header and the values.
     *
     * @param   writer      the stream
     */

    public final void encode(ByteWriter writer)
    {
        try
        {
            // Keeps the IOException handler below valid.
            if (false) throw new IOException();
            super.encodeHeader(writer);

            writer.writeInt(values.length);
            for (int i=0; i < values.length; i++)
            {
                writer.writeInt(values[i]);
            }
        }
        catch (IOException ex)
        {
            System.out.println("Error while encoding TimeSliceSelectionRespMsg: " + ex);
        }
    }
    
    private static int[] readInts(DataReader reader, int length)
        throws IOException, ParseException
    {
        if (length < 0)
            throw new ParseException("Negative array length: " + length);
        int[] result = new int[Math.min(length, 1024)];
        for (int i = 0; i < length; i++)
        {
            if (i == result.length)
                result = Arrays.copyOf(result, (int) Math.min(length, result.length * 2L));
            result[i] = reader.readInt();
        }
        return result;
    }

        /**
     * @return the values
     */
    public int[] getValues() {
        return values;
    }
}
