package com.velvalix.shared.ui;

import javax.swing.ButtonModel;

import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.BorderedButton;

/**
 * Applies a view mode to the selector buttons, their enabled states and the viewer state.
 */
final class ViewModeUpdater implements Runnable {

	private int mode = -1;
	private boolean enablePrimary = false;
	private boolean allowThird = false;
	private boolean refresh = false;
	
	private DocumentViewer viewer = null;

	ViewModeUpdater(DocumentViewer viewer, int spot, boolean enablePrimary, boolean allowThird,
																													boolean refresh) {
		this.viewer = viewer;
		mode = spot;
		this.enablePrimary = enablePrimary;
		this.allowThird = allowThird;
		this.refresh = refresh;
	}

	
	public final void run() {
		//select value in selector
		switch (mode) {
			case 0:
				viewer.groupButton.getModel().setSelected(true);
				break;
				
			case 1:
				viewer.circleButton.getModel().setSelected(true);
				break;
				
			case 2:
				viewer.contourButton.getModel().setSelected(true);
				break;
				
			case 3:
				// The alert button may be null and is skipped when it is.
				if (viewer.alertButton != null) {
					viewer.alertButton.getModel().setSelected(true);
				}
				break;
				
			case 4:
				viewer.clumpButton.getModel().setSelected(true);
				break;
				
			case -1:
				ButtonModel dbs = null;
				if ((dbs = viewer.viewButtons.getSelection()) != null) {
					dbs.setSelected(false);
				}
				break;
		}

		Object contour = viewer.contourSource.getSelection();
		BorderedButton enabledButton = null;
		
		//circle button is enabled in mode 1 or when the primary view is allowed
		viewer.circleButton.setEnabled(mode == 1 || enablePrimary);

		// only enable the contour and clump icons if they are
		// available for the current document(s).
		if ((contour instanceof Document[]) && (((Document[])contour).length>1)) {
			enabledButton = viewer.clumpButton;
		}
		else if (contour instanceof Contour) {
			enabledButton = viewer.contourButton;
		}
		// At most one of contour and clump is enabled.
		viewer.contourButton.setEnabled(enabledButton == viewer.contourButton);
		viewer.clumpButton.setEnabled(enabledButton == viewer.clumpButton);

		// if there is no selection, then the group button is disabled
		viewer.groupButton.setEnabled(viewer.hasSelection);

		if (viewer.alertButton != null) {
			viewer.alertButton.setEnabled(allowThird);
		}
		viewer.groupPanel.repaint();

		// Runs last, after every button state is set.
		viewer.showHiddenColumn(refresh);
	}
	
}
