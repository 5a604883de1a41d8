/*
 * Table model with three columns over a list of ResultEntry rows held by ListTableModel: an icon
 * chosen by the entry's kind, the entry's label, and its value. The column headers are localized
 * once, when the model is created, and both icons are loaded from the class path at that time.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.ui2.Asserts;

import javax.swing.ImageIcon;

final class ContentsTableModel extends ListTableModel {
	private String[] columnNames = {
		Messages.getMessages().getString("Type"),
		Messages.getMessages().getString("File"),
		Messages.getMessages().getString("Location") };

	private ImageIcon htmlIcon = new ImageIcon(
		getClass().getResource("/com/velvalix/publisher/resources/htmlfile.gif"));

	private ImageIcon imageIcon = new ImageIcon(
		getClass()
			.getResource("/com/velvalix/publisher/resources/imagefile.gif"));

	public ContentsTableModel(PublishSetupDialog owner) {
		super(owner);
	}

	public final int getColumnCount() {
		return 3;
	}

	@Override
	public final String getColumnName(int column) {
		return columnNames[column];
	}

	public final Object getValueAt(int rowIndex, int columnIndex) {
		// Each row is cast to ResultEntry, so every item in the list must be one. The assert
		// checks that the row is not null.
		ResultEntry entry = (ResultEntry) getItem(rowIndex);
		Asserts.assertCondition(entry != null);
		Object result = "";
		switch (columnIndex) {
			case 0: {
				// kind 0 is an HTML file, anything else an image
				result = (entry.getKind() == 0
					? this.htmlIcon
					: this.imageIcon);
				break;
			}
			case 1: {
				result = entry.getLabel();
				break;
			}
			case 2: {
				String value = entry.getValue();
				// A null value is shown as the literal text <server>. Any column index other than
				// 0 to 2 returns an empty string.
				result = (value != null ? value : "<server>");
				break;
			}
		}
		return result;
	}
}
