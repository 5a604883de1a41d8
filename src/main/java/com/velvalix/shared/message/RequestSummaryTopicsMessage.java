/*
 * Request of type 131 for summaries of a list of topic ids. The body is an unsigned short count
 * followed by each id as an int; the reader constructor parses it and encode writes it, with a
 * null list written as an empty one.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;

public final class RequestSummaryTopicsMessage extends Message {

    public RequestSummaryTopicsMessage(DataReader in) throws ParseException {
        super(131);
        Asserts.assertWithMessage(in != null, null);
        try {
            decodeHeader(in);
            // The count is two bytes, so a parsed list holds 0 to 65535 topics.
            int numTopics = in.readUnsignedShort();
            topics = new int[numTopics];
            for (int i = 0; i < numTopics; i++) {
                topics[i] = in.readInt();
            }
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    public RequestSummaryTopicsMessage(int[] topicsToSummarize) {
        super(131, "RequestSummaryTopicsMessage");
        Asserts.assertWithMessage(true, null);
        topics = topicsToSummarize;
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        encodeHeader(out);
        int numTopics = topics == null ? 0: topics.length;
         out.writeUnsignedShort(numTopics);
        for (int i = 0; i < numTopics; i++) {
            out.writeInt(topics[i]);
        }
    }

    @Override
    public final String toString() {
        // Each id ends with a comma, e.g. ReqSummaryTopicsMsg[[3],[9],]; null topics print as
        // ReqSummaryTopicsMsg[].
        String s = "ReqSummaryTopicsMsg[";
        for (int i = 0; topics != null && i < topics.length; i++) {
          s += "[" + topics[i] + "],";
        }
        s += "]";
        return s;
    }

    private int[] topics;
}
