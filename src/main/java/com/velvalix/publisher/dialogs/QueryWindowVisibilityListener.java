/*
 * Keeps the topic-search toggle button and check-box item in step with the query window. Hiding it
 * clears both and showing it sets both, even when the window is opened or closed without going
 * through AttributeQueryTool.actionPerformed.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class QueryWindowVisibilityListener extends ComponentAdapter {

	private AttributeQueryTool tool;

	QueryWindowVisibilityListener(AttributeQueryTool tool) {
		this.tool = tool;
	}

	public final void componentHidden(ComponentEvent e) {
		this.tool.topicSearchButton.setSelected(false);
		this.tool.topicSearchItem.setState(false);
	}

	public final void componentShown(ComponentEvent e) {
		this.tool.topicSearchButton.setSelected(true);
		this.tool.topicSearchItem.setState(true);
	}

}
