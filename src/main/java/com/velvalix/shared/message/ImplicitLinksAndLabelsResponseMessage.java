/*
 * Response of type 135 listing linked document ids and labels, each label an id paired with a
 * disclosure value. The body has two sections, each led by an unsigned byte count: ints for the
 * linked ids, then id and disclosure ints interleaved per label. The reader constructor and encode
 * use the same layout, and the getters hand out the internal arrays.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;

public final class ImplicitLinksAndLabelsResponseMessage extends Message {

    public ImplicitLinksAndLabelsResponseMessage(DataReader in)
        throws ParseException {
        super(135);
        try {
            decodeHeader(in);
            // Counts are single bytes, so a parsed list holds 0 to 255 entries.
            int numDocs = in.readUnsignedByte();
            linkedDocIds = new int[numDocs];
            for (int i = 0; i < linkedDocIds.length; i++) {
                linkedDocIds[i] = in.readInt();
            }
            int numTopics = in.readUnsignedByte();
            labelIds = new int[numTopics];
            // labelIds and labelDisclosures share one count, which keeps them parallel by index.
            labelDisclosures = new int[numTopics];
            for (int i = 0; i < labelIds.length; i++) {
                labelIds[i] = in.readInt();
                labelDisclosures[i] = in.readInt();
            }
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);
        out.writeUnsignedByte(linkedDocIds.length);
        for (int i = 0; i < linkedDocIds.length; i++) {
            out.writeInt(linkedDocIds[i]);
        }
        out.writeUnsignedByte(labelIds.length);
        for (int i = 0; i < labelIds.length; i++) {
            out.writeInt(labelIds[i]);
            out.writeInt(labelDisclosures[i]);
        }
    }

    public final int[] getLinkedDocIds() {
        return linkedDocIds;
    }

    public final int[] getLabelIds() {
        return labelIds;
    }

    public final int[] getLabelDisclosures() {
        return labelDisclosures;
    }

    @Override
    public final String toString() {
        String s = "ImplicitLinksAndLabelRespMsg ";
        // The only constructor sets all three arrays or throws, so on a constructed message the
        // null checks never trigger. Each entry ends with a comma, as in LinkedDocIds: [4,9,].
        s += "LinkedDocIds: [";
        if (linkedDocIds != null)
            for (int i = 0; i < linkedDocIds.length; i++) {
                s += linkedDocIds[i] + ",";
            }
        s += "]  LabelIds: [";
        if (labelIds != null)
            for (int i = 0; i < labelIds.length; i++) {
                s += labelIds[i] + ",";
            }
        s += "] LabelDisclosures: [";
        if (labelDisclosures != null)
            for (int i = 0; i < labelDisclosures.length; i++) {
                s += labelDisclosures[i] + ",";
            }
        s += "]";
        return s;
    }

    private int[] linkedDocIds = null;
    private int[] labelIds = null;
    private int[] labelDisclosures = null;
}
