/*
 * A component listener that checks the viewer menu item when the panel is shown and unchecks it
 * when the panel is hidden.
 */
package com.velvalix.shared.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DocBrowserVisibilityListener extends ComponentAdapter
{
	private DocBrowserTool owner;

	DocBrowserVisibilityListener( DocBrowserTool owner )
	{ this.owner = owner; }

	public final void componentHidden( ComponentEvent e )
	{ this.owner.viewerItem.setState( false ); }

	public final void componentShown( ComponentEvent e )
	{ this.owner.viewerItem.setState( true ); }
}
