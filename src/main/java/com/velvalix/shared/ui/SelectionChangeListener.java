/*
 * Enables the export tool's menu item when a type-1 update carries a non-empty ChildEntry array;
 * it only enables, never disables, and ignores other types.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.Component;

final class SelectionChangeListener implements RowUpdateListener {

  private ExportTool exportTool;

  SelectionChangeListener(ExportTool exporttool) {
    exportTool = exporttool;
  }

  public final void update(int type, Object source) {
    if(type == 1) {
      // A type-1 source that is not a ChildEntry array makes this cast throw.
      ChildEntry entries[] = (ChildEntry[])source;
      if(entries != null && entries.length > 0) {
        SwingHelper.setEnabledLater((Component) exportTool.menuItem, true);
      }
    }
  }
}
