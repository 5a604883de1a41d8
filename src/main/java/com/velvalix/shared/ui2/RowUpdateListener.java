/*
 * Callback that receives an id and an updated object; DocumentTableModel casts the object to
 * DocGroup.
 */
package com.velvalix.shared.ui2;

public interface RowUpdateListener {
       void update(int vid, Object o);
}
