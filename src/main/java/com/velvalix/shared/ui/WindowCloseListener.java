/*
 * Window listener that treats closing the export dialog's window as cancelling the dialog.
 */
package com.velvalix.shared.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	
	private ExportDialog owner = null;

	WindowCloseListener(ExportDialog owner) {
		this.owner = owner;
	}

	public void windowClosing(WindowEvent e) {
		owner.cancel();
	}
	
}
