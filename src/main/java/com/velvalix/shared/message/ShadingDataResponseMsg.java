package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.model.ShadingData;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * Response carrying shading
 * data for one shading area.
 */
public final class ShadingDataResponseMsg extends Message {
    private ShadingData shadingData;

    /**
     * Decodes A ShadingDataResponseMessage
     *
     * @param reader decoder
     * @throws ParseException if decoding fail
     */
    public ShadingDataResponseMsg(DataReader reader) throws ParseException {
        super(145, "ShadingDataResponseMessage");
        Asserts.assertWithMessage(reader != null, null);
        try {
            decodeHeader(reader);
            // ShadingData reads the rest of the message body from the reader.
            shadingData = new ShadingData(reader);
        }
        catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Return the ShadingData object for the shading area
     *
     * @return ShadingData
     */
    public ShadingData getShadingData() {
        return shadingData;
    }

    /**
     * Encoder
     *
     * @param writer encoder
     */
    @Override
	public void encode(final ByteWriter writer) {
        Asserts.assertWithMessage(writer != null, null);
        encodeHeader(writer);
        // shadingData is set only by the decoding constructor, so only decoded messages can be
        // encoded.
        shadingData.writeTo(writer);
    }
}
