package com.velvalix.shared.ui;

import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

/** this class makes the export button enabled on the DocumentViewer when
		the underlying selection state changes */
final class SelectionUpdateListener implements RowUpdateListener {

	private DocumentViewer viewer;
	
	
	SelectionUpdateListener(DocumentViewer viewer) {
		this.viewer = viewer;
	}
	

	public final void update(int flags, Object item) {
		ChildEntry[] sel = null;
		// Only flags 1 is handled, and it only ever enables the button; a null or empty selection
		// leaves it unchanged.
		if (flags == 1) {
			sel = (ChildEntry[])item;
			if (sel != null && sel.length > 0) {
				SwingHelper.setEnabledLater(viewer.exportButton, true);
			}
		}
	}
}
