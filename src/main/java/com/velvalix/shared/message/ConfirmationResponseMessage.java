package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;

/**
 * Confirmation response, consisting of the header only.
 *
 */

public final class ConfirmationResponseMessage extends Message {
    /**
     * Constructs a message.
     *
     * @param   reader  input stream
     *
     * @exception   ParseException  if bad header, etc.
     */
    public ConfirmationResponseMessage(DataReader reader) throws ParseException {
        super(141, "ConfirmationResponseMessage");

        try {
            decodeHeader(reader);
        } catch(IOException ioex) {
            throw new ParseException(ioex.toString());
        }
    }

    /**
     * Writes the header.
     *
     * @param   writer, the stream
     */
    public final void encode(ByteWriter writer) {
        encodeHeader(writer);
    }
}
