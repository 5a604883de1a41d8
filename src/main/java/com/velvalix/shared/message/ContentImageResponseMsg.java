package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ImageCache;

import java.io.IOException;

/**
 * Content image response message
 */
public final class ContentImageResponseMsg extends Message {
    private ImageCache image;

    /**
     * Creates a ContentImageResponseMsg with a given decoder
     *
     * @param reader decoder
     * @throws ParseException when parsing the message to java object fails
     */
    public ContentImageResponseMsg(DataReader reader) throws ParseException {
        super(217, "ContentImageResponseMessage");
        Asserts.assertWithMessage(reader != null, null);
        try {
            decodeHeader(reader);
            int imageCount = reader.readInt();
            if (imageCount < 0) {
                throw new ParseException("Invalid image count: " + imageCount);
            }
            // The image cache reads imageCount images from the reader itself.
            this.image = new ImageCache(imageCount, reader);
            // Both calls are inside the try, so an IOException from either becomes a
            // ParseException.
            image.spoolToDisk();
        }
        catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Gets the image cache
     *
     * @return image cache
     */
    public ImageCache getImage() {
        return image;
    }

    /**
     * Encodes the message into a ByteWriter object
     *
     * @param writer a bytewriter object
     */
    @Override
	public void encode(final ByteWriter writer) {
        Asserts.assertWithMessage(writer != null, null);
        encodeHeader(writer);
        // The count goes ahead of the images, as the decoding constructor expects.
        writer.writeInt(image.imageCount());
        image.writeTo(writer);
    }
}
