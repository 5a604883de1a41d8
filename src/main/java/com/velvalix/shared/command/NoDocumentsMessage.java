package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;

import javax.swing.JOptionPane;

/**
 * Tells the user that the selected group has no documents in the current timeslice. Posted to the
 * event thread by ExplicitQueryCommand.
 */
final class NoDocumentsMessage implements Runnable {
	private ExplicitQueryCommand command;

	NoDocumentsMessage(ExplicitQueryCommand command) {
		this.command = command;
	}

	public final void run() {
		JOptionPane.showMessageDialog(MainFrame.getActiveWindow(),
				Messages.getMessages().getString("No_documents_found_in_this_timeslice."),
				Messages.getMessages().getString("No_Documents_Found"),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
