/*
 * Fired by the simple selection menu item. It switches the frame to interaction mode 1 with a
 * SetModeCommand when the frame is in another mode, then calls setSelectionMode(1) on the
 * SelectionTool.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.publisher.command.SetModeCommand;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;

final class SimpleMenuAction implements ActionListener {
	private SelectionTool tool;

	SimpleMenuAction(SelectionTool tool2) {
		this.tool = tool2;
	}

	public final void actionPerformed(ActionEvent event) {
		if (this.tool.framework.getInteractionMode() != 1) {
			Command command = new SetModeCommand(1);
			MainFrame.runCommand(command);
		}
		this.tool.setSelectionMode(1);
	}
}
