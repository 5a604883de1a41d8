package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * Requests an element with the give id.
 */
public final class SingleDataItemRequestMsg extends DataItemRequestMsg {
    /**
     * Creates a new SingleDataItemRequestMsg, specifies
     * which fields that should be fetched and which data elemet.
     *
     * @param id        id of the data element to fetch
     * @param fetchMask which fields should be fetched
     */
    public SingleDataItemRequestMsg(String id, int fetchMask) {
        // The fetch mask must not be 0, which the base constructor asserts.
        super(208, id, fetchMask);
    }

    /**
     * Decodes a SingleDataItemRequestMsg.
     *
     * @param reader decoder
     * @throws ParseException if an parsing error occurs
     */
    public SingleDataItemRequestMsg(DataReader reader) throws ParseException {
        // The base class reads the header, then an id and mask per item.
        super(208, reader);
    }
}
