/*
 * Runnable that brings a DocumentViewer up to date with the current entry of its selection
 * history, acting on each bit set in flags. Under the viewer's lock with busy set, it handles
 * these bits in order: a tab change (0x10), the node list request (1), the selected document
 * (0x20), main documents (4), document text reload and query text (2), and side documents (8). It
 * then clears busy.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.ParentPanel;

final class ViewerRefreshRunnable implements Runnable {

	private DocumentViewer viewer = null;
	private int flags;

	ViewerRefreshRunnable(DocumentViewer viewer, int flags) {
		this.viewer = viewer;
		this.flags = flags;
	}

	public final void run() {
		synchronized (viewer) {
			DocBrowserHistory source = viewer.selectionState;
			ParentPanel state = (ParentPanel)source.current();
			// With no current state, nothing runs and busy is left unchanged.
			if (state == null) return;
			viewer.busy = true;

			// detect and handle tab change
			if ((flags & 0x10) != 0) {
				int newTab = state.getDisplayMode();
				if (viewer.activeTab != newTab) {
					// Before the viewer is initialized, only activeTab is recorded and the visible
					// tab is not switched.
					if (viewer.initialized) {
						if (newTab == 0) {
							viewer.tabs.setSelectedComponent(viewer.summaryPanel);
						}
						else {
							viewer.tabs.setSelectedComponent(viewer.documentPanel);
						}
					}
					viewer.activeTab = newTab;
				}
			}

			if ((flags & 1) != 0) {
				viewer.summaryStatus.setText(Messages.getMessages().getString("Retrieving_document_list..."));
				state.requestNodes(viewer);
			}

			if ((flags & 0x20) != 0) {
				int newSelection = state.getCurrentDoc();
				if (viewer.selectedDocId != newSelection) {
					// A document id of -1 means no document, so the table selection is cleared
					// instead.
					if (newSelection == -1) {
						viewer.documentTable.clearSelection();
					}
					else {
						viewer.selectDocById(newSelection);
					}
					viewer.selectedDocId = newSelection;
				}
			}

			if((flags & 4) != 0) {
				state.requestMainDocs(viewer);
			}

			if((flags & 2) != 0) {
				try {
					viewer.documentPanelHtml.setHtml(DocumentViewer.documentTextHtml);
					// A failure while resetting the HTML panel is swallowed, so the query text is
					// still requested.
					viewer.model.setProgressListener(null);
				}
				catch (Exception e) {}
				state.requestQueryText(viewer);
			}

			if((flags & 8) != 0) {
				state.requestSideDocs(viewer);
			}

			viewer.busy = false;
		}
	}
}
