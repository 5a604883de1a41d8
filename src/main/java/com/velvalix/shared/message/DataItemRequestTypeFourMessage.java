/*
 * Data item request with message type 123; every constructor hands that type to
 * DataItemRequestMessage, which validates, encodes and decodes the id and fetch-mask arrays.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class DataItemRequestTypeFourMessage
    extends DataItemRequestMessage {

    public DataItemRequestTypeFourMessage(int id, int fields) {
        super(123, id, fields);
    }

    public DataItemRequestTypeFourMessage(int[] ids, int fields[]) {
        super(123, ids, fields);
    }

    public DataItemRequestTypeFourMessage(DataReader in)
        throws ParseException {
        super(123, in);
    }
}
