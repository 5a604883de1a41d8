/*
 * Sorts a table when its header is clicked. A single click is mapped from its x position to a
 * model column, and the sort either goes through the DocumentViewer with documentSorter or goes
 * straight to sorter. The sort direction is held here across clicks and is compared with sorter's
 * current sortColumn.
 */
package com.velvalix.shared.ui2;

import com.velvalix.shared.ui.DocumentViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

final class HeaderSortListener extends MouseAdapter {
   private boolean ascending = true;
   private JTable table;
   private DocumentViewer viewer;
   private TableSorter sorter;
   private TableSorter documentSorter;

   HeaderSortListener(TableSorter sorter, JTable table, DocumentViewer viewer, TableSorter documentSorter) {
      this.sorter = sorter;
      this.table = table;
      this.viewer = viewer;
      this.documentSorter = documentSorter;
   }

   public final void mouseClicked(MouseEvent event) {
      TableColumnModel columnModel;
      // getColumnIndexAtX returns -1 when the click is past the last column, and
      // convertColumnIndexToModel passes -1 through unchanged.
      int viewColumn = (columnModel = this.table.getColumnModel()).getColumnIndexAtX(event.getX());
      int modelColumn = this.table.convertColumnIndexToModel(viewColumn);
      // Clicks outside any column and double clicks are ignored.
      if (event.getClickCount() == 1 && modelColumn != -1) {
         // Clicking the current sort column again flips the direction.
         this.ascending = modelColumn != this.sorter.sortColumn ? true : !this.ascending;
         if (this.viewer != null) {
            // The direction is still decided from sorter.sortColumn, even though the viewer sorts
            // with documentSorter.
            this.viewer.sortDocuments(this.documentSorter, this.table, modelColumn, this.ascending);
         } else {
            this.sorter.sortByColumn(modelColumn, this.ascending);
         }

      }
   }
}
