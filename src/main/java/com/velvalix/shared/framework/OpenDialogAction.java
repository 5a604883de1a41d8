/*
 * Action listener that, on every action event, submits a new NextColumnAction to the CommandQueue
 * singleton instead of running it directly.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.command.NextColumnAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenDialogAction implements ActionListener {
	OpenDialogAction(NavigationBar navigationBar) {
		// nested class constructor
	}

	public final void actionPerformed(ActionEvent actionEvent) {
		CommandQueue.getInstance().submit(new NextColumnAction());
	}
}
