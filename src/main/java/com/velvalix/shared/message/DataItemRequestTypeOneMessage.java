/*
 * Data item request with message type 138; every constructor hands that type to
 * DataItemRequestMessage, which validates, encodes and decodes the id and fetch-mask arrays.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class DataItemRequestTypeOneMessage
    extends DataItemRequestMessage {

    public DataItemRequestTypeOneMessage(int id, int fields) {
        super(138, id, fields);
    }

    public DataItemRequestTypeOneMessage(int[] ids, int fields[]) {
        super(138, ids, fields);
    }

    public DataItemRequestTypeOneMessage(DataReader in)
        throws ParseException {
        super(138, in);
    }
}
