/*
 * Reports hovering over the owner's current link: entering while a link is set sends it to the
 * owner's html listener as an added item and remembers the key, and exiting clears the listener's
 * items and forgets the key.
 */
package com.velvalix.shared.ui2;

import java.awt.event.MouseEvent;

final class ItemMouseAdapter extends MouseListenerBase {
    private Layout owner;
    private String pendingKey;

    ItemMouseAdapter(Layout owner) {
        this.owner = owner;
    }

	@Override
	public final void mouseEntered(MouseEvent e) {
        if (owner.currentLink != null) {
            if (owner.htmlListener != null) {
                pendingKey = owner.currentLink;
                owner.htmlListener.itemAdded(new TextEvent(owner, pendingKey));
            }
        }
    }

	@Override
	public final void mouseExited(MouseEvent e) {
        if (pendingKey != null) {
            if (owner.htmlListener != null) {
                new TextEvent(owner, pendingKey);
                owner.htmlListener.itemsCleared();
                pendingKey = null;
            }
        }
    }
}
