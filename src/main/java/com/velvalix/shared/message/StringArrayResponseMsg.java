/*
 * Decodes and re-encodes a type-210 message holding a count-prefixed list of strings: the
 * constructor reads the header, an int count and that many encoded strings, and encode writes them
 * back in the same order.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;

/**
 * Protocol message wrapper class for sending strings.
 */
public final class StringArrayResponseMsg extends Message {
    private String[] strings = null;

    /**
     * Constructor for decoding a message
     *
     * @param reader the decoder
     * @throws ParseException when decoding a message fail
     */
    public StringArrayResponseMsg(DataReader reader) throws ParseException {
        super(210);
        try {
            decodeHeader(reader);
            int numOfStrings = reader.readInt();
            // A negative count is rejected before allocating, because new String[n] would throw
            // NegativeArraySizeException, which the IOException handler does not catch.
            if (numOfStrings < 0) {
                throw new ParseException("Invalid string count: " + numOfStrings);
            }
            strings = new String[numOfStrings];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = reader.readEncodedString();
            }
        }
        catch (IOException ex) {
            // Reader failures surface as ParseException carrying only the exception's text.
            throw new ParseException(ex.toString());
        }
    }

    @Override
	public void encode(final ByteWriter writer) {
        encodeHeader(writer);
        writer.writeInt(strings.length);
        for (int i = 0; i < strings.length; ++i) {
            writer.writeString(strings[i]);
        }
    }
}
