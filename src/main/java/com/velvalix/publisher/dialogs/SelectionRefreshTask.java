/*
 * Runnable carrying the ParentPanel captured by SelectionTool2.updateButtons, so updateButton
 * relabels the select button on the event thread from that panel.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.ParentPanel;

final class SelectionRefreshTask implements Runnable {
	
	private SelectionTool2 tool;
	private ParentPanel selection;
	
	SelectionRefreshTask(SelectionTool2 tool, ParentPanel browserState) {
		this.tool = tool;
		this.selection = browserState;
	}

	public final void run() {
		this.tool.updateButton(this.selection);
	}
	
}
