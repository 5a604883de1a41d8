/*
 * Renders a table cell as one panel: a title label with a wrapping, read-only text area placed
 * relative to it under SizeRegistry layout. For a LoadResultItem, the document's title and summary
 * fill the two parts. A String fills only the title, and any other value blanks both, with null
 * treated as an empty String. Colors and border are set again on every call because the same panel
 * is reused for every cell.
 */
package com.velvalix.shared.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeRegistry;

final class TwoLineCellRenderer extends JPanel implements TableCellRenderer {

	private JLabel titleLabel = null;
	JTextArea textArea = null;
	/**
	 * Padding used when the cell lacks focus. The focused case swaps in the look-and-feel's table
	 * focus border instead.
	 */
	private EmptyBorder cellBorder = new EmptyBorder(1, 2, 1, 2);
	private Color normalForeground = null;
	private Color normalBackground = null;

	int labelOffset = -1;
	int rowCache = -1;
	JTable table = null;
	int gap = -1;

	/** create a new two line cell renderer */
	public TwoLineCellRenderer(DocumentViewer parent, JTable parentTable, int gap) {
		setBorder(cellBorder);
		setBackground(SystemColor.window);

		SizeRegistry sr = new SizeRegistry();
		setLayout(sr);

		titleLabel = new ColumnWidthLabel(this, " ", parent);
		add(titleLabel);
		sr.setStretch(titleLabel, 1);

		textArea = new ColumnWidthTextArea(this, parent);


		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		add(textArea, new RelativeConstraint(titleLabel, 6, 0, 101, 3));
		sr.setStretch(textArea, 1);

		titleLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
		textArea.setBorder(new EmptyBorder(0, 3, 3, 0));

		// The panel paints the background while the label and text area stay transparent, so the
		// selection color shows through both.
		setOpaque(true);
		titleLabel.setOpaque(false);
		textArea.setOpaque(false);

		// These are captured after setBackground(SystemColor.window), so unselected cells return
		// to the window background.
		normalForeground = getForeground();
		normalBackground = getBackground();

		this.table = parentTable;
		this.gap = gap;
	}


	/** returnes a component which configures itself for rendering a LoadResultItem */
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value is rendered as an empty string.
		if (value == null) {
			value = "";
		}

		// The selection colors come from the table being rendered, not from the stored parent
		// table.
		if (isSelected) {
			super.setBackground(table.getSelectionBackground());
			titleLabel.setForeground(table.getSelectionForeground());
			textArea.setForeground(table.getSelectionForeground());
		}
		else {
			super.setBackground(normalBackground);
			titleLabel.setForeground(normalForeground);
			textArea.setForeground(normalForeground);
		}
		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		}
		else {
			setBorder(cellBorder);
		}
		if (value instanceof LoadResultItem) {
			Document doc = ((LoadResultItem)value).getDocument();
			// For unselected rows this overrides the foreground set above, giving document titles
			// a dark blue.
			if (!isSelected) titleLabel.setForeground(new Color(0,0,100));
			titleLabel.setText(doc.getTitle());
			textArea.setText(doc.getSummary());
		}
		else if (value instanceof String) {
			titleLabel.setText((String)value);
			textArea.setText("");
		}
		else {
			titleLabel.setText("");
			textArea.setText("");
		}
		return this;
	}


	public final void setFonts(Font titleFont, Font textFont) {
		titleLabel.setFont(titleFont);
		textArea.setFont(textFont);
	}


	public final void setRowCount(int numRows) {
		textArea.setRows(numRows);
		rowCache = -1;
	}
	
	public final void setTitleOffset(int offset) {
		// Stores the offset less 10; for example, 40 gives labelOffset 30.
		labelOffset = offset - 10;
	}
}
