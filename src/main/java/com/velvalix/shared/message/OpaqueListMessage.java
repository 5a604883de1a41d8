/*
 * Builds message 185 for sending a list of DataItem objects, given either as a single item wrapped
 * in a one-element array or as an array. Storing and encoding the items is left to
 * DataItemSaveMessage through setItems.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataItem;

/**
 *  A list message carrying opaque data items.
 *
 */
public final class OpaqueListMessage extends DataItemSaveMessage {
        
        public OpaqueListMessage (DataItem item) {
                super(185);
                DataItem[] items = new DataItem[1];
                items[0] = item;
                setItems(items);
        }
        
        public OpaqueListMessage (DataItem[] items) {
                super(185);
                setItems(items);
        }
}
