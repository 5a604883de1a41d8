/*
 * Handles clicks on the Selection view button. If the button is not yet selected, it marks it
 * selected and switches to context mode 5, which buildStatusText treats as the selection view. A
 * click on an already selected button does nothing.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.publisher.command.SwitchContextCommand;
import com.velvalix.shared.framework.MainFrame;

final class SelectionToggleListener implements ActionListener {
	
	private SelectionTool2 selectionTool;
	
	SelectionToggleListener(SelectionTool2 selectionTool) {
		this.selectionTool = selectionTool;
	}

	public final void actionPerformed(ActionEvent e) {
		if (!this.selectionTool.selectionButton.isSelected()) {
			this.selectionTool.selectionButton.getModel().setSelected(true);
			// switch to the selection context
			MainFrame.runCommand(new SwitchContextCommand(5));
		}
	}
}
