/*
 * Refers to a topic by id and a kind byte, looking the Topic up through the main frame's project
 * axis on first use and caching it; toString also triggers that lookup.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;

public final class ItemRef {
  private int  itemId;
  private Topic item = null;
  private byte kind;

  public ItemRef(int id, byte kind) {
    itemId = id;
    this.kind = kind;
  }

  public final int getId() {
    return itemId;
  }
  public final Topic getItem() {
    if (item == null) {
      item = MainFrame.getProject().getAxis().getItem(itemId);
    }
    return item;
  }
  public final int getKind() {
    return kind;
  }

  public final String toString() {
    return getItem().getLabel();
  }
}
