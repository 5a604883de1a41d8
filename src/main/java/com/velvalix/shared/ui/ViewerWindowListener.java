package com.velvalix.shared.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.velvalix.shared.command.ShowDocViewerCommand;
import com.velvalix.shared.framework.MainFrame;

/** this class handles the details of cancelling cell editing and closing the parent viewer */
final class ViewerWindowListener extends WindowAdapter {
	
	private DocumentViewer viewer;

	ViewerWindowListener(DocumentViewer viewer) {
		super();
		this.viewer = viewer;
	}

	public void windowClosing(WindowEvent e) {
		// Closing goes through the command rather than hiding the window here.
		MainFrame.runCommand(new ShowDocViewerCommand(false));
	}

	public void windowDeactivated(WindowEvent e) {
		// An edit in progress is dropped, not committed, when the window loses focus.
		if (viewer.cellEditor != null) viewer.cellEditor.cancelCellEditing();
	}
}
