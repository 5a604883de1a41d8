package com.velvalix.publisher.dialogs;

import java.awt.event.MouseAdapter;

// Registered on the glass pane so that it intercepts mouse events.
final class GlassPaneMouseListener extends MouseAdapter {

	/**
	 * No handler is overridden; being registered is enough for the glass pane to take mouse
	 * events, so they don't reach the components beneath it.
	 */
	GlassPaneMouseListener(AttributeQueryTool parent) {}
}
