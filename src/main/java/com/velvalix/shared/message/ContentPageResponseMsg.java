package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The message contains content pages
 */
public final class ContentPageResponseMsg extends Message {
    private ContentPage[] pages = null;

    /**
     * Creates a ContentPageResponseMsg with a given decoder
     *
     * @param reader decoder
     * @throws ParseException when parsing the message to java object fails
     */
    public ContentPageResponseMsg(DataReader reader) throws ParseException {
        super(215, "ContentPageResponseMessage");
        Asserts.assertWithMessage(reader != null, null);
        try {
            decodeHeader(reader);
            int count = reader.readInt();
            // A negative count is rejected before allocating. A count of 0 gives an empty array.
            if (count < 0) {
                throw new ParseException("Invalid page count: " + count);
            }
            List<ContentPage> readPages = new ArrayList<ContentPage>();
            for (int i = 0; i < count; i++) {
                // Each ContentPage reads its own fields, so pages are decoded in sequence.
                readPages.add(new ContentPage(reader));
            }
            pages = readPages.toArray(new ContentPage[0]);
        }
        catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Get the content page
     *
     * @return First page
     */
    public ContentPage getFirstPage() {
        // Requires at least one page. An empty response throws ArrayIndexOutOfBoundsException
        // here.
        return pages[0];
    }

    /**
     * Gets all pages
     *
     * @return pages
     */
    public ContentPage[] getPages() {
        return pages;
    }

    @Override
	public void encode(final ByteWriter writer) {
        Asserts.assertWithMessage(writer != null, null);
        encodeHeader(writer);
        int nofPages = pages.length;
        // The count is written as an int, matching the readInt in the decoding constructor.
        writer.writeInt(nofPages);
        for (int i = 0; i < nofPages; ++i) {
            pages[i].writeTo(writer);
        }
    }
}
