/*
 * Fired by the region toggle button. It switches the frame to interaction mode 1 with a
 * SetModeCommand when needed, then sets selection mode 1, which selects the simple item and region
 * button and clears the other two.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.publisher.command.SetModeCommand;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;

final class RegionButtonAction implements ActionListener {
	private SelectionTool tool;

	RegionButtonAction(SelectionTool tool2) {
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
