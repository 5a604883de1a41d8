/*
 * Message type 127 built from visible bounds, an id count and fields, all handled by
 * VisibleIdsRequestMsg.
 */
package com.velvalix.shared.message;

import java.awt.Rectangle;

public final class RequestRegionMessage
    extends VisibleIdsRequestMsg {

    public RequestRegionMessage(Rectangle visibleBounds, int numIds, int fields) {
        super(127, visibleBounds, numIds, fields);
    }
}
