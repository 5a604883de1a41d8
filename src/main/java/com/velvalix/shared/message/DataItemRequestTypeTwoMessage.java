/*
 * Data item request with message type 114; every constructor hands that type to
 * DataItemRequestMessage, which validates, encodes and decodes the id and fetch-mask arrays.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class DataItemRequestTypeTwoMessage
    extends DataItemRequestMessage {

    public DataItemRequestTypeTwoMessage(int id, int fields) {
        super(114, id, fields);
    }

    public DataItemRequestTypeTwoMessage(int[] ids, int fields[]) {
        super(114, ids, fields);
    }

    public DataItemRequestTypeTwoMessage(DataReader in)
        throws ParseException {
        super(114, in);
    }
}
