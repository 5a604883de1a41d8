/*
 * Renders table cells through IconAwareRenderer, then replaces the label text with the formatted
 * date for Date values only. Other values keep the text set by the superclass.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

public final class DateCellRenderer extends IconAwareRenderer {
   /**
    * Uses the platform's default date-time format until setDateFormat replaces it.
    */
   private DateFormat dateFormat = DateFormat.getInstance();

   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Values that are not Dates, including null, fall through unchanged.
      if (value instanceof Date) {
         label.setText(this.dateFormat.format(value));
      }

      return label;
   }

   public final void setDateFormat(DateFormat dateFormat) {
      this.dateFormat = dateFormat;
   }
}
