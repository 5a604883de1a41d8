/*
 * Removes the selected entry from the contents model of a GroupPropertiesDialog and queues a
 * repaint of that model on the Swing event thread.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.SwingUtilities;

final class RemoveContentsListener implements ActionListener {
	private JList list;
	private GroupPropertiesDialog self;

	RemoveContentsListener(GroupPropertiesDialog self, JList list) {
		this.self = self;
		this.list = list;
	}

	public final void actionPerformed(ActionEvent e) {
		int selected = list.getSelectedIndex();
		// An index of -1 means no entry is selected, so the click does nothing.
		if (selected != -1) {
			self.contentsModel.items.removeElementAt(selected);
			SwingUtilities.invokeLater(new RepaintRunnable(
				self.contentsModel));
		}
	}
}
