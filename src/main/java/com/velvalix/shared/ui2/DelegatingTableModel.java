/*
 * Forwards table model calls to a wrapped TableModel and fires that model's change events again as
 * its own, so listeners on this model see the wrapped model's changes. setModel must be called
 * before cell or column queries; only the row and column counts handle a missing model, reporting
 * zero.
 */
package com.velvalix.shared.ui2;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DelegatingTableModel extends AbstractTableModel implements TableModelListener {
   protected TableModel model;

   public final TableModel getModel() {
      return this.model;
   }

   public void setModel(TableModel model) {
      // Detaching from the previous model stops its events from being forwarded. The new model
      // must not be null, because the listener is added to it without a check.
      if (this.model != null) {
         this.model.removeTableModelListener(this);
      }
      this.model = model;
      model.addTableModelListener(this);
   }

   public Object getValueAt(int row, int column) {
      return this.model.getValueAt(row, column);
   }

   public void setValueAt(Object value, int row, int column) {
      this.model.setValueAt(value, row, column);
   }

   public int getRowCount() {
      return this.model == null ? 0 : this.model.getRowCount();
   }

   public int getColumnCount() {
      return this.model == null ? 0 : this.model.getColumnCount();
   }

   public String getColumnName(int column) {
      return this.model.getColumnName(column);
   }

   public Class getColumnClass(int column) {
      return this.model.getColumnClass(column);
   }

   public boolean isCellEditable(int row, int column) {
      return this.model.isCellEditable(row, column);
   }

   public void tableChanged(TableModelEvent event) {
      // The event is forwarded as it is, so its source stays the wrapped model, not this one.
      this.fireTableChanged(event);
   }
}
