/*
 * Reactivates the selection overlay and copies the tool's selectionMode into its controls. Mode 1
 * selects the simple item and the region button. Any other mode, including 0, selects the free
 * item and the polygon button, as setSelectionMode does.
 */
package com.velvalix.publisher.dialogs;

final class SelectionModeSync implements Runnable {
	private SelectionTool tool;

	SelectionModeSync(SelectionTool tool2) {
		this.tool = tool2;
	}

	public final void run() {
		this.tool.overlay.setActive2(true);
		if (this.tool.selectionMode == 1) {
			this.tool.simpleMenuItem.setSelected(true);
			this.tool.regionButton.setSelected(true);
			this.tool.freeMenuItem.setSelected(false);
			this.tool.polygonButton.setSelected(false);
		} else {
			this.tool.simpleMenuItem.setSelected(false);
			this.tool.regionButton.setSelected(false);
			this.tool.freeMenuItem.setSelected(true);
			this.tool.polygonButton.setSelected(true);
		}
	}
}
