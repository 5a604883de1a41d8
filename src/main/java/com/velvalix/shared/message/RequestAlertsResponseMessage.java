/*
 * Response of type 205 carrying alerts as ItemDescriptor records. The reader constructor parses an
 * int count, rejecting negatives, then that many descriptors in sequence; encode writes the count
 * and each alert's fields. The no-argument constructor leaves alerts null, which encode writes as
 * an empty list and getAlerts returns as null.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RequestAlertsResponseMessage extends Message {

    public RequestAlertsResponseMessage(DataReader in) throws ParseException {
        super(205, "RequestAlertsResponseMessage");
        Asserts.assertWithMessage(in != null, null);
        try {
            decodeHeader(in);
            int numAlerts = in.readInt();
            if (numAlerts < 0)
                throw new ParseException("Invalid alert count: " + numAlerts);
            // The list grows only as descriptors parse, so a large bogus count ends in a read
            // failure rather than a big allocation.
            List<ItemDescriptor> read = new ArrayList<ItemDescriptor>();
            for (int i = 0; i < numAlerts; i++) {
                read.add(new ItemDescriptor(in));
            }
            alerts = read.toArray(new ItemDescriptor[read.size()]);
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    public RequestAlertsResponseMessage() {
        super(205, "RequestAlertsResponseMessage");
    }

    @Override
    public final void encode(ByteWriter out) {
        Asserts.assertWithMessage(out != null, null);
        encodeHeader(out);
        int count = (alerts == null) ? 0 : alerts.length;
        out.writeInt(count);
        // 0x7fe names every field that writeFields writes, so the reader expects no comment.
        for (int i = 0; i < count; i++) {
            alerts[i].writeFields(out, 0x7fe);
        }
    }

    public final ItemDescriptor[] getAlerts() {
        return alerts;
    }

    private ItemDescriptor[] alerts;
}
