/*
 * Message type 154 carrying four booleans packed into one byte, followed by a text string. The
 * reader constructor unpacks bits 0 to 3 of that byte and reads the string; encode packs the
 * booleans back and writes the string.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

public final class FlagsAndTextMessage extends Message {

    public FlagsAndTextMessage(DataReader in) throws ParseException {
        super(154);
        Asserts.assertWithMessage(in != null, null);
        try {
            decodeHeader(in);
            int flags = in.readUnsignedByte();
            // Bits above 3 are ignored; for example, byte 0x05 sets flagOne and flagThree only.
            flagOne = ((flags & 0x01) > 0);
            flagTwo = ((flags & 0x02) > 0);
            flagThree = ((flags & 0x04) > 0);
            flagFour = ((flags & 0x08) > 0);
            text = in.readEncodedString();
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        encodeHeader(out);
        int flags = 0;
        // Each set flag adds its own distinct bit, so the sum equals a bitwise OR: flagOne plus
        // flagFour gives 0x09.
        if (flagOne)
            flags += 0x01;
        if (flagTwo)
            flags += 0x02;
        if (flagThree)
            flags += 0x04;
        if (flagFour)
            flags += 0x08;
        out.writeUnsignedByte(flags);
        out.writeString(text);
    }

    public final boolean getFlagOne() {
        return flagOne;
    }

    public final boolean getFlagTwo() {
        return flagTwo;
    }

    public final String getText() {
        return text;
    }

    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;
    private boolean flagFour;
    private String text;
}
