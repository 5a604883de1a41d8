package com.velvalix.shared.message;

import com.velvalix.shared.model.DataItem;

/**
 * Saves one or more data items in a single message.
 */
public final class BatchMessage extends DataItemSaveMessage {

  /**
   * Constructor for single item saves 
   *
   * @param item The item to send.
   */
  public BatchMessage(DataItem item) {
    super(190);

    DataItem[] items;

    // A single item is wrapped in a one-element array so both constructors store items the same
    // way.
    items = new DataItem[1];
    items[0] = item;
    setItems(items);
  }

  /**
   * Constructor for multiple item saves.
   *
   * @param items The items to send.
   */
  public BatchMessage(DataItem[] items) {
    super(190);
    // The array is passed on as given.
    setItems(items);
  }
}
