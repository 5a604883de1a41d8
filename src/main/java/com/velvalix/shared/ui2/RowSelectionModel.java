/*
 * Serves a six-column table of TimeSlice rows from a Vector: flag, published, name, document
 * count, start date and end date. It also builds its own column model, with header and cell
 * renderers, widths and alignments for each column. When a slice's observeIfMissing returns false
 * for a column's field bit, the cell calls requestFields and returns a placeholder. Later update
 * calls remove this observer, fire a whole-table change and repaint the table.
 */
package com.velvalix.shared.ui2;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.model.TimeSlice;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class RowSelectionModel extends DefaultTableModel implements RowUpdateListener {
   private Object[] headers;
   private int[] maxWidths;
   private int[] minWidths;
   private int[] cellAlignments;
   private int[] headerAlignments;
   private Vector slices;
   private DefaultTableColumnModel columnModel;
   private SortableTable table;
   private ImageIcon checkIcon;
   private ImageIcon publishedIcon;

   public RowSelectionModel(Vector slices, SortableTable table) {
      Object[] headerValues = new Object[]{new ImageIcon(Application.getApplication().getClass().getResource("/com/velvalix/shared/resources/checkmark.gif"), (String)null), new ImageIcon(Application.getApplication().getClass().getResource("/com/velvalix/shared/resources/published_big.gif"), (String)null), Messages.getMessages().getString("Name"), Messages.getMessages().getString("#_Docs"), Messages.getMessages().getString("Start_Date"), Messages.getMessages().getString("End_Date")};
      this.headers = headerValues;
      // Every column except the name column has a maximum equal to its minimum, which fixes its
      // width. The name column, marked -1, is the only one that can grow beyond its 100-pixel
      // minimum.
      this.maxWidths = new int[]{20, 30, -1, 60, 115, 115};
      this.minWidths = new int[]{20, 30, 100, 60, 115, 115};
      this.cellAlignments = new int[]{0, 0, 2, 4, 4, 4};
      this.headerAlignments = new int[]{0, 0, 2, 0, 0, 0};
      this.slices = null;
      this.columnModel = new DefaultTableColumnModel();
      this.table = null;
      this.checkIcon = null;
      this.publishedIcon = null;
      this.slices = slices;
      this.table = table;
      this.checkIcon = new ImageIcon(this.getClass().getResource("/com/velvalix/shared/resources/checkmark_white.gif"), (String)null);
      this.publishedIcon = new ImageIcon(this.getClass().getResource("/com/velvalix/shared/resources/published_big.gif"), (String)null);
      this.columnModel.setColumnSelectionAllowed(false);

      // Each column's model index equals its position. Every column gets a DateCellRenderer, which
      // keeps the superclass text for values that are not Dates.
      for(int index = 0; index < this.getColumnCount(); ++index) {
         TableColumn column;
         (column = new TableColumn(index)).setHeaderValue(this.headers[index]);
         HeaderCellRenderer headerRenderer;
         (headerRenderer = new HeaderCellRenderer()).setAlignment(this.headerAlignments[index]);
         column.setHeaderRenderer(headerRenderer);
         DateCellRenderer cellRenderer;
         (cellRenderer = new DateCellRenderer()).setHighlightSelection(false);
         DateFormat dateFormat;
         (dateFormat = DateFormat.getDateInstance(3, Application.getLocale())).setTimeZone(TimeZone.getTimeZone("GMT"));
         cellRenderer.setDateFormat(dateFormat);
         cellRenderer.setAlignment(this.cellAlignments[index]);
         column.setCellRenderer(cellRenderer);
         if (this.maxWidths[index] != -1) {
            column.setMaxWidth(this.maxWidths[index]);
         }

         column.setMinWidth(this.minWidths[index]);
         // No editor is set, which matches isCellEditable always returning false.
         column.setCellEditor(null);
         this.columnModel.addColumn(column);
      }

      this.columnModel.getColumn(3);
   }

   public final void update(int interest, Object source) {
      ((TimeSlice)source).removeObserver(this);
      super.fireTableChanged(null);
      this.table.repaint();
   }

   public final TableColumnModel getColumnModel() {
      return this.columnModel;
   }

   public final void fireChanged() {
      // DefaultTableModel passes the null event to its listeners; JTable treats a null event as a
      // full structure change and clears the selection.
      super.fireTableChanged(null);
   }

   public final boolean isCellEditable(int row, int column) {
      return false;
   }

   public final int getColumnCount() {
      return 6;
   }

   public final int getRowCount() {
      // With no vector the table has no rows.
      return this.slices == null ? 0 : this.slices.size();
   }

   public final boolean isFlaggedAt(int row) {
      TimeSlice slice;
      // The row must be within the vector's size, or elementAt throws.
      return (slice = (TimeSlice)this.slices.elementAt(row)).isFlagged();
   }

   public final Object getValueAt(int row, int column) {
      // Rows past the end of the vector show an empty string instead of throwing.
      if (row >= this.slices.size()) {
         return "";
      } else {
         TimeSlice slice = (TimeSlice)this.slices.elementAt(row);
         // Fields not yet loaded are requested and shown as placeholders until the update arrives.
         switch(column) {
         case 0:
            return slice.isFlagged() ? (Object)this.checkIcon : "";
         case 1:
            // Field bits per column: 32 published, 16 name, 256 document count, 4 start time, 8
            // end time.
            if (slice.observeIfMissing(32, this)) {
               return slice.isPublished() ? (Object)this.publishedIcon : "";
            }

            slice.requestFields(32);
            return "";
         case 2:
            if (slice.observeIfMissing(16, this)) {
               return slice.getLabel();
            }

            slice.requestFields(16);
            return Messages.getMessages().getString("Fetching...");
         case 3:
            if (slice.observeIfMissing(256, this)) {
               return new Integer(slice.getNumDocs());
            }

            slice.requestFields(256);
            return "..";
         case 4:
            if (slice.observeIfMissing(4, this)) {
               return slice.getStartTime();
            }

            slice.requestFields(4);
            return "";
         case 5:
            if (slice.observeIfMissing(8, this)) {
               return slice.getEndTime();
            }

            slice.requestFields(8);
            return "";
         default:
            return "Error";
         }
      }
   }

   public final Class getColumnClass(int column) {
      switch(column) {
      case 0:
      case 1:
         return ImageIcon.class;
      case 2:
      // Column 2 and any index outside 0 to 5 report String, which matches the label, the
      // placeholders and the "Error" text returned by getValueAt.
      default:
         return String.class;
      case 3:
         return Integer.class;
      case 4:
      case 5:
         return Date.class;
      }
   }
}
