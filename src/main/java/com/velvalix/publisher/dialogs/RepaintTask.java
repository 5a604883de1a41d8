/*
 * Runnable that repaints SelectionTool2's document table; SelectionTool2.update queues it on the
 * event thread.
 */
package com.velvalix.publisher.dialogs;

final class RepaintTask implements Runnable {
	
	private SelectionTool2 selectionTool;
	
	RepaintTask(SelectionTool2 selectionTool) {
		this.selectionTool = selectionTool;
	}

	public final void run() {
		this.selectionTool.documentTable.repaint();
	}
	
}
