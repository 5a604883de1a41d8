/*
 * Keeps the doc viewer toggle button's selection in line with the watched component's visibility:
 * it is selected when the component is shown and cleared when it is hidden.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ComponentVisibilityAdapter extends ComponentAdapter
{
	private DocBrowserTool owner;

	ComponentVisibilityAdapter( DocBrowserTool owner )
	{
		this.owner = owner;
	}

	@Override
	public final void componentHidden( ComponentEvent e ) {
		owner.docViewerButton.setSelected(false);
	}

	@Override
	public final void componentShown( ComponentEvent e ) {
		owner.docViewerButton.setSelected(true);
	}
}
