/*
 * Runnable that clears the parts of a DocumentViewer chosen by bits in flags, holding the viewer's
 * lock with busy set. The parts are the document list (1), the selected document (0x20), summary
 * items (4), the current document text (2) and document panel items (8). Each part is cleared only
 * if it holds something, and its field is then set to null or -1, so repeating a reset does
 * nothing more.
 */
package com.velvalix.shared.ui;

final class ViewerResetRunnable implements Runnable {
	
	private DocumentViewer viewer = null;
	private int flags;

	ViewerResetRunnable(DocumentViewer viewer,int flags) {
		this.viewer = viewer;
		this.flags = flags;
	}

	public final void run() {
		synchronized (viewer) {
			viewer.busy = true;
			if ((flags&1)!=0) {
				if(viewer.docs!=null) {
					// clear out any existing edited values
					if (viewer.cellEditor != null) viewer.cellEditor.cancelCellEditing();
					viewer.documentModel.clearDocuments();
					viewer.documentTable.clearSelection();
					viewer.documentTable.revalidate();
					viewer.documentScroll.repaint();
					viewer.summaryStatus.setText(null);
					viewer.docs = null;
				}
			}
			if ((flags&0x20)!=0) {
				if(viewer.selectedDocId!=-1) {
					viewer.documentTable.clearSelection();
					viewer.selectedDocId=-1;
				}
			}
			if((flags&4)!=0) {
				if(viewer.summaryItems!=null) {
					viewer.summaryModel.clear();
					viewer.summaryTable.revalidate();
					viewer.summaryScroll.repaint();
					viewer.summaryItems = null;
				}
			}
			if((flags&2)!=0) {
				if(viewer.currentDocText != null) { 
					try {
						// A failure reloading the HTML panel is swallowed, so the progress
						// listener and text are still cleared.
						viewer.documentPanelHtml.reload();
					}
					catch (Exception e) {}
					viewer.model.setProgressListener(null);
					viewer.currentDocText = null;
				}
			}
			if((flags&8)!=0) {
				if(viewer.documentItems!=null) {
					viewer.documentPanelModel.clear();
					viewer.documentPanelTable.revalidate();
					viewer.documentPanelScroll.repaint();
					viewer.documentItems = null;
				}
			}
			viewer.busy = false;
		}
	}
}
