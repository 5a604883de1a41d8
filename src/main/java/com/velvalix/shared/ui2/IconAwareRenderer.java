package com.velvalix.shared.ui2;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows String or Icon values.
 **/
public class IconAwareRenderer extends DefaultTableCellRenderer {
	
	private boolean highlightSelection;
	
	private int alignment;

	public IconAwareRenderer() {

		super();
		highlightSelection = true;
		alignment = JLabel.LEFT;
	
	}

	
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		/* initialize */
		JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, this.highlightSelection && hasFocus, row, column);

		// Strings show text only. Icons show the ImageIcon description, if any. Other values keep
		// the superclass text, and the icon is cleared.
		if( value instanceof String ) {
			renderer.setText((String) value);
			renderer.setIcon(null);
		}
		else if( value instanceof Icon ) {
			renderer.setIcon((Icon) value);

			Icon icon = (Icon) value;
			if( icon instanceof ImageIcon && ((ImageIcon) icon).getDescription() != null ) {
				renderer.setText(((ImageIcon) icon).getDescription());
			}
			else {
				renderer.setText(null);
			}
		}
		else {
			renderer.setIcon(null);
		}
		// Applied on every call because the same label renders every cell.
		renderer.setHorizontalAlignment(this.alignment);

		return renderer;

	}

	/**
	 * Sets highlighting of the focused cell. By default, highlightSelection is set to true.
	 **/
	public final void setHighlightSelection(boolean highlight) {

		this.highlightSelection = highlight;
	
	}

	
	/**
	 * Sets the horizontal alignment. By default, the alignment is <code>JLabel.LEFT</code>.
	 **/
	public final void setAlignment(int val) { 

		// Expects a SwingConstants value such as JLabel.CENTER.
		this.alignment = val;
	
	}

}
