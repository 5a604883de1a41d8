/*
 * Forwards any action event to the GroupPropertiesDialog OK button through doClick, so the OK
 * listeners run.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkClickListener implements ActionListener {
	private GroupPropertiesDialog self;

	OkClickListener(GroupPropertiesDialog self) {
		this.self = self;
	}

	public final void actionPerformed(ActionEvent e) {
		self.okButton.doClick();
	}
}
