/*
 * Asks, with message type 2, that an earlier message be cancelled, naming it by uid; the body is
 * that uid as one unsigned short after the header.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;

public final class CancelRequestMessage extends Message {

    public CancelRequestMessage(int uidToCancel) {
        super(2, "CancelRequestMessage");
        this.uidToCancel = uidToCancel;
    }

    public CancelRequestMessage(DataReader in) throws ParseException {
        super(2, "CancelRequestMessage");
        try {
            decodeHeader(in);
            // Decoded values range from 0 to 65535 and replace the -1 field default.
            uidToCancel = in.readUnsignedShort();
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);
        out.writeUnsignedShort(uidToCancel);
    }

    @Override
    public final String toString() {
        // Produces e.g. "CancelRequestMessage  UID To Cancel: 7", with two spaces where the
        // literals join.
        String s = "CancelRequestMessage ";
        s += " UID To Cancel: " + uidToCancel;
        return s;
    }


    private int uidToCancel = -1;
}
