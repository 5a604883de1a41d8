/*
 * Fired by the polygon toggle button. It switches the frame to interaction mode 1 through a
 * SetModeCommand if needed, then sets selection mode 2 on the SelectionTool, which reselects the
 * controls and notifies observers.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.publisher.command.SetModeCommand;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;

final class PolygonButtonAction implements ActionListener {
	private SelectionTool tool;

	PolygonButtonAction(SelectionTool tool2) {
		this.tool = tool2;
	}

	public final void actionPerformed(ActionEvent event) {
		if (this.tool.framework.getInteractionMode() != 1) {
			Command command = new SetModeCommand(1);
			MainFrame.runCommand(command);
		}
		this.tool.setSelectionMode(2);
	}
}
