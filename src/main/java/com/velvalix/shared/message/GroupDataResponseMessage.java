/*
 * Response of type 142 whose items are DocGroup records. After the header it reads an int count,
 * rejects negatives, and parses that many groups in sequence before storing them with setItems.
 * Encoding comes from DataItemResponseMessage.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DataItemResponseMessage for docgroup data.
 */
public final class GroupDataResponseMessage extends DataItemResponseMessage {

    public GroupDataResponseMessage(DataReader in) throws ParseException {
        super(142);
        try {
            decodeHeader(in);
            int numItems = in.readInt();
            if (numItems < 0)
                throw new ParseException("Invalid item count: " + numItems);
            List<DocGroup> docGroups = new ArrayList<DocGroup>();
            for (int i = 0; i < numItems; i++) {
                docGroups.add(new DocGroup(in));
            }
            setItems(docGroups.toArray(new DocGroup[docGroups.size()]));
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    @Override
    public final String toString() {
        String s = "GroupDataResponseMsg[";
        // getItems is non-null once the constructor succeeds, so no null check is needed; output
        // looks like GroupDataResponseMsg[[a][b]].
        for (int i = 0; i < getItems().length; i++)
            s += "[" + getItems()[i] + "]";
        s += "]";
        return s;
    }
}
