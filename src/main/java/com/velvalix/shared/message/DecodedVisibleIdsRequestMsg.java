package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * Message sent for fetching ids of visible items.
 * Decoded from a message.
 */
public final class DecodedVisibleIdsRequestMsg extends VisibleIdsRequestMsg {
    /**
     * Constructor for decoding a message
     *
     * @param reader the message decoder
     * @throws ParseException when decoding a message
     */
    public DecodedVisibleIdsRequestMsg(DataReader reader) throws ParseException {
        // The base class reads the header, rectangle, limit and mask in that order.
        super(125, reader);
    }
}
