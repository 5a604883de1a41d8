package com.velvalix.shared.ui2;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.JTableHeader;

/**
 * Table cell renderer that draws cells in the style of the table header.
 */
public final class HeaderCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

	/**
	 * -1 means no explicit alignment. The renderer then aligns text and described icons left and
	 * plain icons centred.
	 */
	private int alignment = -1;

	public HeaderCellRenderer() {
		super();
	}

	//-specify the alignment the table header cell should use
	//alignment should be a JLabel constant such as JLabel.CENTER
	public final void setAlignment( int alignment) {
		this.alignment = alignment; //hold onto the alignment passed in
	}

	/**
	* Returns the component, which is used as the renderer for the specificied value.
	* @param table - The JTable that is asking the renderer to draw.
	* @param value - The value of the cell to be rendered.
	* @param isSelected - True if the cell is to be rendered with the selection highlighted.
	* @param hasFocus - If true, render cell appropriately.
	* @param row - The row index of the cell being drawn.
	* @param col - The column index of the cell being drawn.
	* @return - A component which will be displayed.
	*/

	@Override
	public final java.awt.Component getTableCellRendererComponent( javax.swing.JTable table,
								      Object value,
								      boolean isSelected,
								      boolean hasFocus,
								      int row, int col) {

		//-get the table header
		JTableHeader header;
		// Colours and font are copied from the header on every call, so cells follow the current
		// header look.
		if (table != null && (header = table.getTableHeader()) != null) {
			//-set the header foreground
			this.setForeground( header.getForeground());
			//-set the header background
			this.setBackground( header.getBackground());
			//-set the header font
			this.setFont( header.getFont());
		}

		//-set the default and focused border
		this.setBorder( javax.swing.UIManager.getBorder( "TableHeader.cellBorder"));


		//-if we have an icon, set this as the icon
		if( value instanceof Icon) {
			this.setIcon( (Icon) value); //set the value to be the icon
			//if we have an image icon with a description, align left, else align centered

			if(( value instanceof ImageIcon) && ((ImageIcon) value).getDescription() != null) {
				//-if we have an image descrition, set as text as well
				this.setText(((ImageIcon) value).getDescription());
				//-if we don't have a specific alignment, align the header left
				if( this.alignment == -1) {
					this.setHorizontalAlignment( JLabel.LEFT);
				}
			} else {
				//-if we don't have a specific alignment, align the header centered
				if( this.alignment == -1) {
					this.setHorizontalAlignment( JLabel.CENTER);
				}
				// The renderer instance is reused for every cell, so text left over from an
				// earlier cell must be cleared.
				this.setText( null); //set text to nil
			}
		} else {
			//-else, show the value as text
			this.setText( value == null ? null : value.toString()); //set the text to the header value
			// Clears an icon left over from an earlier cell.
			this.setIcon( null); //setthe icon to nil

			//-if we don't have a specific alignment, align the header left
			if( this.alignment == -1) {
				this.setHorizontalAlignment( JLabel.LEFT);
			}
		}

		//-if we have a specific alignment, use it
		if( this.alignment != -1) {
			// An explicit alignment always overrides the defaults chosen above.
			this.setHorizontalAlignment( this.alignment);
		}

		return this;
	}
}
