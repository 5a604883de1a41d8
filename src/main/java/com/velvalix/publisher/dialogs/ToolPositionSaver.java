/*
 * Saves the TimeSliceDialog's position under the key TIME_SLICE_TOOL_POS on every move and every
 * resize of the component it is attached to.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ToolPositionSaver extends ComponentAdapter {
	private final TimeSliceDialog tool;

	ToolPositionSaver(TimeSliceDialog owner) {
		this.tool = owner;
	}

	@Override
	public final void componentMoved(ComponentEvent event) {
		this.tool.savePosition("TIME_SLICE_TOOL_POS");
	}

	@Override
	public final void componentResized(ComponentEvent event) {
		this.tool.savePosition("TIME_SLICE_TOOL_POS");
	}
}
