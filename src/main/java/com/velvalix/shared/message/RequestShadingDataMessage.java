package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * RequestShadingDataMessage is send to request ShadingData for a given
 * shadingIndex.
 */
public final class RequestShadingDataMessage extends Message {
    private int shadingIndex;

    /**
     * Constructor for decoding a RequestShadingDataMessage
     *
     * @param reader Decoder
     * @throws ParseException upon decoding error
     */
    public RequestShadingDataMessage(final DataReader reader) throws ParseException {
        super(144);

        // The reader must not be null.
        Asserts.assertWithMessage(reader != null, null);

        try {
            //read header
            decodeHeader(reader);
            // The index is an unsigned short, 0..65535.
            this.shadingIndex = reader.readUnsignedShort();
        } catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Creates a RequestShadingDataMessage for the given shading index
     *
     * @param shadingIndex id for shading data
     */
    public RequestShadingDataMessage(final int shadingIndex) {
        super(144, "RequestShadingDataMessage");
        this.shadingIndex = shadingIndex;
    }

    /**
     * Encoder
     *
     * @param writer encoder
     */
    public void encode(final ByteWriter writer) {
        Asserts.assertWithMessage(writer != null, null);
        encodeHeader(writer);
        // Only indexes 0..65535 come back unchanged through the decoding constructor.
        writer.writeUnsignedShort(shadingIndex);
    }
}
