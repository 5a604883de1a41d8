package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * Message sent for fetching ids of the items
 * inside a visible rectangle.
 */
public abstract class VisibleIdsRequestMsg extends Message {
    private Rectangle visibleRect;
    private int fetchLimit;
    private int fetchMask;

    /**
     * Creates a VisibleIdsRequestMsg
     *
     * @param subType    message type
     * @param visibleRect visible rectangle
     * @param fetchLimit limit of items to fetch
     * @param fetchMask  which fields to fetch
     */
    public VisibleIdsRequestMsg(int subType, Rectangle visibleRect, int fetchLimit, int fetchMask) {
        super(subType, "RequestVisibleIdsMessage");
        // Assert that the rectangle is inside the area from [0,0] to [65535,65535].
        // It is encoded as unsigned shorts.
        Asserts.assertWithMessage(
                visibleRect.x >= 0 && visibleRect.y >= 0 &&
                visibleRect.x + visibleRect.width - 1 < 65536 &&
                visibleRect.y + visibleRect.height - 1 < 65536
                , "visible rectangle out of range"
        );
        // Copied, so later changes to the caller's rectangle do not affect the message.
        this.visibleRect = new Rectangle(visibleRect);
        // Each value is clamped to 0..65536, e.g. a width of -5 becomes 0 and a width of 70000
        // becomes 65536.
        this.visibleRect.x = Math.min(65536, Math.max(0, this.visibleRect.x));
        this.visibleRect.y = Math.min(65536, Math.max(0, this.visibleRect.y));
        this.visibleRect.width = Math.min(65536, Math.max(0, this.visibleRect.width));
        this.visibleRect.height = Math.min(65536, Math.max(0, this.visibleRect.height));

        this.fetchLimit = fetchLimit;
        this.fetchMask = fetchMask;
    }

    /**
     * Constructor for decoding a VisibleIdsRequestMsg.
     *
     * @param subType specifies exact type of message
     * @param reader  the decoder
     * @throws ParseException when the decoding fail
     */
    public VisibleIdsRequestMsg(int subType, DataReader reader) throws ParseException {
        super(125);
        try {
            decodeHeader(reader);
            visibleRect = new Rectangle();
            visibleRect.x = reader.readUnsignedShort();
            visibleRect.y = reader.readUnsignedShort();
            visibleRect.width = reader.readUnsignedShort() - visibleRect.x + 1;
            visibleRect.height = reader.readUnsignedShort() - visibleRect.y + 1;
            fetchLimit = reader.readUnsignedShort();
            fetchMask = reader.readUnsignedShort();
        }
        catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Encode the header and the rectangle as inclusive start and stop values,
     * followed by the fetch limit and mask
     *
     * @param writer encoder
     */

    @Override
	public void encode(final ByteWriter writer) {
        encodeHeader(writer);
        writer.writeUnsignedShort(visibleRect.x);
        writer.writeUnsignedShort(visibleRect.y);
        // The right and bottom edges are sent inclusive. For x=100 and width=50, this writes 149.
        writer.writeUnsignedShort(visibleRect.x + visibleRect.width - 1);
        writer.writeUnsignedShort(visibleRect.y + visibleRect.height - 1);
        // The limit and mask are unsigned shorts, so only 0..65535 fits.
        writer.writeUnsignedShort(fetchLimit);
        writer.writeUnsignedShort(fetchMask);
    }

    public String toString() {
        String out = "";
        out += "VisIdReqMsg  ";
        out += visibleRect + ", " + this.fetchLimit + ", " + this.fetchMask;
        return out;
    }
}
