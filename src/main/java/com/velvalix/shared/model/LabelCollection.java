/*
 * Collection of Label2 items that always fetches one fixed set of fields and re-announces a
 * label's observer event as a collection-wide event.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeThreeMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.ItemsRequestMsg;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class LabelCollection extends DataItemCollection implements RowUpdateListener {
  public LabelCollection(int size, Visualization visual) {
    // The size argument is ignored; the base always gets 0.
    super(0, visual);
  }

  public final Label2 getLabel(int id) {
    return (Label2) super.getDataItem(id);
  }

  /**
   * The fixed set 158 is the bit sum 128 + 16 + 8 + 4 + 2.
   */
  public final void replaceRange(int[] ids, int flags) {
    // The given flags are ignored; a fixed set is always fetched
    super.fetchDataItems(ids, 158);
  }

  public final synchronized void update(int actionType, Object subject) {
    // Only event 128 from a Label2 is expected; it is forwarded to listeners as event 2097152 (bit
    // 21) with the same label.
    Asserts.assertWithMessage(subject instanceof Label2 && actionType == 128,
                                      "LabelCollection update not expected");
    notifyListeners(2097152, subject);
  }

  protected final DataItem createDataItem(int key) {
    return new Label2(key, this);
  }

  protected final DataItemRequestMessage buildFetchMessage(int[] ids, int[] flags) {
    return new DataItemRequestTypeThreeMessage(ids, flags);
  }

  protected final DataItemSaveMessage buildSaveMessage(DataItem[] items) {
    return new ItemsRequestMsg(items);
  }
}
