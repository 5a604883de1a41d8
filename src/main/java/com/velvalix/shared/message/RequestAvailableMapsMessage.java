/*
 * Request of type 100: encode writes the header followed by a single zero byte, while the reader
 * constructor reads the header alone.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

public final class RequestAvailableMapsMessage extends Message {

    public RequestAvailableMapsMessage(DataReader in) throws ParseException {
        super(100);
        Asserts.assertWithMessage(in != null, null);
        try {
            decodeHeader(in);
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    public RequestAvailableMapsMessage() {
        // Passing the name here gives the same getName2 result as the class-name fallback used by
        // the reader constructor.
        super(100, "RequestAvailableMapsMessage");
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        encodeHeader(out);
        out.writeUnsignedByte(0);
    }
}
