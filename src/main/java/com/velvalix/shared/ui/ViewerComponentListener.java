package com.velvalix.shared.ui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** this class handles the details of detecting and validating window size changes  */
final class ViewerComponentListener extends ComponentAdapter {

	private DocumentViewer viewer;
	
	/** the default constructor saves a reference to the parent viewer */
	ViewerComponentListener(DocumentViewer viewer) {
		super();
		this.viewer = viewer;
	}

	
	public void componentMoved(ComponentEvent e) {
		// Both moves and resizes save the bounds under the same key.
		viewer.saveBounds("DOC_VIEWER_POS"); 
	}

	// in case of resize to bad size, pop back out...
	@Override
  public void componentResized(ComponentEvent e) {
		Dimension size = viewer.getSize();
		// Enforces a 512 by 275 minimum; setSize fires another resize, which then passes this
		// check.
		if (size.width < 512 || size.height < 275) {
			viewer.setSize(Math.max(size.width, 512), Math.max(size.height, 275));
		}
		viewer.saveBounds("DOC_VIEWER_POS");
	}
}
