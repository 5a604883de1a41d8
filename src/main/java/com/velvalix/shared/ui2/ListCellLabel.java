package com.velvalix.shared.ui2;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer of a ComboBox. The value shown in the closed box (index -1) takes the box's
 * own colours, which ComboBox.setEnabled switches between window and control colour.
 */
final class ListCellLabel extends DefaultListCellRenderer
{
	private ComboBox owner;

	ListCellLabel(ComboBox owner)
	{
		this.owner = owner;
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
		if (index == -1 && !isSelected)
		{
			setBackground(owner.getBackground());
			setForeground(owner.getForeground());
		}
		return this;
	}
}
