/*
 * Keeps an ordered list of item ids and fetches a Topic for each through the collection base, with
 * type-four request messages for fetches and OpaqueListMessage for saves.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeFourMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.OpaqueListMessage;
import com.velvalix.shared.ui2.Asserts;

public final class ItemIdList extends DataItemCollection {
  private int[] ids = null;

  public ItemIdList(int size, Visualization visual) {
    // The size argument is ignored; the base always gets 0.
    super(0, visual);
  }

  public final synchronized void replaceRange(int[] ids, int flags) {
    fetchDataItems(ids, flags);
  }

  public final synchronized Topic getItem(int id) {
    return (Topic) getDataItem(id);
  }

  public final synchronized void setIds(int[] rids) {
    this.ids = rids;
    // Stores the order before fetching, so indexOfId and getIdAt reflect the new list; flags 12
    // are requested for each id.
    replaceRange(rids, 12);
  }

  public final synchronized int indexOfId(int id) {
    // Linear scan; returns the first position, or -1 when the id is absent or no ids are set.
    for (int i = 0; ids != null && i < ids.length; i++) {
      if (ids[i] == id) {
        return i;
      }
    }
    return -1;
  }

  public final synchronized int getRows() {
    // No ids set yet gives no rows.
    return ids == null ? 0 : ids.length;
  }

  public final synchronized int getIdAt(int index) {
    // Requires setIds to have been called and 0 <= index < getRows().
    Asserts.assertCondition(index >= 0 && index < ids.length);
    return ids[index];
  }

  protected final DataItem createDataItem(int id) {
    return new Topic(id, this);
  }

  protected final DataItemRequestMessage buildFetchMessage(int[] ids, int[] flags) {
    return new DataItemRequestTypeFourMessage(ids, flags);
  }

  protected final DataItemSaveMessage buildSaveMessage(DataItem[] items) {
    return new OpaqueListMessage(items);
  }
}
