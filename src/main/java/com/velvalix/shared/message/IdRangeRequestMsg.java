package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * Message for fetching elements by id.
 */
public final class IdRangeRequestMsg extends DataItemRequestMessage {
    /**
     * Creates an IdRangeRequestMsg
     * for a start and end id.
     */
    public IdRangeRequestMsg(int startId, int endId) {
        // The start and end ids go to the base class with type 104.
        super(104, startId, endId);
    }

    /**
     * Creates an IdRangeRequestMsg.
     * ids along with which fields to fetch.
     */
    public IdRangeRequestMsg(int[] ids, int[] masks) {
        // The ids and masks are parallel arrays, one mask per id.
        super(104, ids, masks);
    }

    /**
     * Decodes a IdRangeRequestMsg
     *
     * @param reader decoder
     * @throws ParseException if decoding fail
     */
    public IdRangeRequestMsg(DataReader reader) throws ParseException {
        super(104, reader);
    }
}
