package com.velvalix.shared.ui2;

import java.awt.SystemColor;

import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

/**
 * <code>JComboBox</code> with a <code>HandCursorTextField</code> editor instead of a plain
 * <code>JTextField</code> editor.
 */
public final class ComboBox extends JComboBox
{
	public ComboBox(Object[] items)
	{
		super(items);
		setupEditor();
	}
	
	public ComboBox()
	{
		super();
		setupEditor();
	}
	
	private void setupEditor()
	{
		ComboEditor editor = new ComboEditor(this);
		setRenderer(new ListCellLabel(this));
		setEditor(editor);
		// The editor's border is read before it is replaced, moving it onto the combo box; the
		// field keeps 2-pixel side padding, so the border is drawn once around the whole box.
		this.setBorder(((HandCursorTextField)editor.getEditorComponent()).getBorder());
		
		((HandCursorTextField)editor.getEditorComponent()).setBorder(new EmptyBorder(0, 2, 0, 2));
	}
	
	/**
	 * Overridden to fill with the system window color or system control color based on the enabled status.
	 */
	public final void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		if (isEnabled)
			setBackground(SystemColor.window);
		else
			setBackground(SystemColor.control);
	}
	
}
