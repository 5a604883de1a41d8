/*
 * Password field that sets a 2-pixel side margin and a text cursor, and adds a
 * SelectAllFocusListener when constructed. setEnabled also toggles editability and switches the
 * background between the window and control system colors.
 */
package com.velvalix.shared.ui2;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JPasswordField;

public final class PasswordField extends JPasswordField {
	public PasswordField() {
		configure();
	}

	@Override
	public final void setEnabled(boolean enable) {
		super.setEnabled(enable);
		setEditable(enable);
		if (enable) {
			setBackground(SystemColor.window);
		} else {
			setBackground(SystemColor.control);
		}
	}

	public PasswordField(int columns) {
		super(columns);
		configure();
	}

	private void configure() {
		setMargin(new Insets(0, 2, 0, 2));
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		addFocusListener(new SelectAllFocusListener(this, this));
	}
}
