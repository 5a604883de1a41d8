package com.velvalix.shared.ui2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Selects the whole text of a PasswordField when it gains focus, so typing replaces it.
 */
final class SelectAllFocusListener extends FocusAdapter {
	private PasswordField owner;
	private PasswordField field;

	SelectAllFocusListener(PasswordField owner, PasswordField field) {
		this.owner = owner;
		this.field = field;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		field.selectAll();
	}
}
