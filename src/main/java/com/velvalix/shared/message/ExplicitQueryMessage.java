/*
 * Sends a text query with message type 106 and parses it back. The body is the query string, then
 * ints for the hit limit, search type and fields, in that order in both encode and the reader
 * constructor.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;

public final class ExplicitQueryMessage extends Message {

    /**
     * numRecords becomes maxHits; the parameters are ordered differently from the wire, where
     * maxHits comes before searchType.
     */
    public ExplicitQueryMessage(String queryString, int searchType, int fields, int numRecords) {
        super(106);
        this.queryString = queryString;
        this.maxHits = numRecords;
        this.searchType = searchType;
        this.fields = fields;
    }

    public ExplicitQueryMessage(DataReader in) throws ParseException {
        super(106);
        try {
            decodeHeader(in);
            queryString = in.readEncodedString();
            maxHits = in.readInt();
            searchType = in.readInt();
            fields = in.readInt();
        } catch (IOException ioe) {
            throw new ParseException(ioe.toString());
        }
    }

    @Override
    public final void encode(final ByteWriter out) {
        encodeHeader(out);
        // writeString pairs with readEncodedString in the reader constructor.
        out.writeString(queryString);
        out.writeInt(maxHits);
        out.writeInt(searchType);
        out.writeInt(fields);
    }

    @Override
    public final String toString() {
        String s = "ExplicitQueryMesg: ";
        s += "QuerString: " + this.queryString;
        s += " MaxHits: " + maxHits;
        s += " SearchType: " + this.searchType;
        s += " Fields: " + this.fields;
        return s;
    }


    private String queryString;
    private int maxHits;
    /**
     * Both constructors replace these defaults.
     */
    private int searchType = 0;
    private int fields = 1;
}
