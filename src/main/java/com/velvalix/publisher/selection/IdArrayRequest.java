/*
 * Wraps an array of ids as a ChildProvider whose children are rebuilt on each getChildren call, as
 * one ChildEntry per id, in array order.
 */
package com.velvalix.publisher.selection;

import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.model.ChildProvider;

public final class IdArrayRequest extends ChildProvider {

  private int[] ids;

  public IdArrayRequest(int[] p_ids) {
    super(5,true);
    // The constructor copies the caller's array, so later changes to that array do not reach this
    // object; getIds returns this internal copy itself.
    ids = new int[p_ids.length];
    System.arraycopy(p_ids, 0, ids, 0, p_ids.length);    
  }

  public int[] getIds() {
    return ids;    
  }  
  
  @Override
  public ChildEntry[] getChildren() {
    ChildEntry[] v_children = new ChildEntry[ids.length];
    for (int i=0; i<ids.length; i++) {
      v_children[i] = new ChildEntry(ids[i],(byte)0,4);
    }
    return v_children;
  }
}
