package com.velvalix.shared.message;

import java.awt.Rectangle;

/**
 * Message used for an overview of all the documents in the visible viewport.
 *
 */
public final class ViewportMessage extends VisibleIdsRequestMsg {
	
    /**
     * Constructs a message.
     *
     * @param window        viewport window
     * @param levelFD       minimum level of detail
     * @param DB            relevancy level
     */
    public ViewportMessage(Rectangle window, int levelFD, int DB) {
        super(129, window, levelFD, DB);
    }
}
