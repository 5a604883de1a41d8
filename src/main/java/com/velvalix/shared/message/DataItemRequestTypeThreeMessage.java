/*
 * Data item request with message type 115; every constructor hands that type to
 * DataItemRequestMessage, which validates, encodes and decodes the id and fetch-mask arrays.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class DataItemRequestTypeThreeMessage
    extends DataItemRequestMessage {

    public DataItemRequestTypeThreeMessage(int id, int fields) {
        super(115, id, fields);
    }

    public DataItemRequestTypeThreeMessage(int[] ids, int fields[]) {
        super(115, ids, fields);
    }

    public DataItemRequestTypeThreeMessage(DataReader in)
        throws ParseException {
        super(115, in);
    }
}
