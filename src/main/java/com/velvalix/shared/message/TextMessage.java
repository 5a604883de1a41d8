package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Handle a text message; one with no structure.
 *
 */

public final class TextMessage
    extends Message
{
    /*
     * Stream Member Variables
     */

    private String text;

    /**
     * Constructs a text message.
     */

    public TextMessage(String text)
    {
        super(200);

        this.text = text;
    }

    /**
     * Constructs a text message from a stream.
     *
     * @param   in   input stream
     */

    public TextMessage(DataReader in)
    {
        super(200);

        try
        {
            super.decodeHeader(in);

            this.text = in.readEncodedString();
        }
        catch (IOException ex)
        {
            System.out.println("Error while reading in message: " + ex);

            throw new UncheckedIOException("Error while reading in message", ex);
        }
    }

    /**
     * Writes the header and the text.
     *
     * @param   writer      the stream
     */

    public final void encode(ByteWriter writer)
    {
        super.encodeHeader(writer);

        writer.writeString(text);
    }

    public final String toString()
    {
        return this.text;
    }

    public final String getText()
    {
        return this.text;
    }
}
