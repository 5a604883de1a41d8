/*
 * Renders JTable cells with the default renderer, then applies the custom font if one is set,
 * right-aligns Integer values and left-aligns all others. Because one instance is reused for every
 * cell, alignment and icon are reset on each call.
 */
package com.velvalix.shared.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

// AlignedCellRenderer sets the text alignment and get/setObject for JTable
class AlignedCellRenderer extends DefaultTableCellRenderer {
	
	private Font cellFont = null;
	private boolean showFocus = true;
	
	AlignedCellRenderer(DocumentViewer parent) {
		super();
	}
	
	public Component getTableCellRendererComponent(JTable table, 
		Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// When the focus border is disabled, hasFocus is passed on as false, so the default
		// renderer draws no focus border.
		super.getTableCellRendererComponent(table, value, isSelected, 
			showFocus ? hasFocus : false, row, column);
		if (cellFont != null) {
			setFont(cellFont);
		}
		if (value instanceof Integer) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		} 
		else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		return this;
	}
	
	protected void setValue(Object value) {
		if (value instanceof Icon) {
			setIcon((Icon)value);
		}
		else {
			// Clearing the icon keeps an icon from an earlier Icon cell from carrying over into
			// text cells.
			setIcon(null);
			super.setValue(value);
		}
	}
	
	public final void setCellFont(Font cellFont) {
		this.cellFont = cellFont;
	}

	
	public final void disableFocusBorder(boolean disable) {
		showFocus = !disable;
	}
}
