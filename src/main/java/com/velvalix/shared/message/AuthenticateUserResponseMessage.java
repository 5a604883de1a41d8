package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

/**
 * Response to a user authentication, telling whether the user was authenticated.
 *
 */

public final class AuthenticateUserResponseMessage extends Message {

    private boolean authenticated;

    /**
     * Constructs a message.
     *
     * @param reader input stream
     * @throws ParseException if bad header, etc.
     */
    public AuthenticateUserResponseMessage(DataReader reader) throws ParseException {
        super(111, "AuthenticateUserResponseMessage");
        Asserts.assertWithMessage(reader != null, null);

        try {
            decodeHeader(reader);

            int value = 0xFF & reader.readUnsignedByte();

            authenticated = (value & 0x01) != 0;

        } catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Writes the header and the authentication flag.
     *
     * @param writer, the stream
     */
    public final void encode(ByteWriter writer) {
        Asserts.assertWithMessage(writer != null, null);

        encodeHeader(writer);
        writer.writeUnsignedByte(authenticated ? 1 : 0);
    }

}
