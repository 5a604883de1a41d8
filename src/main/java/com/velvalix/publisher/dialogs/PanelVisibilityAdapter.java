/*
 * Keeps the time slice toolbar button and menu item selected while the watched component is shown.
 * Both are cleared when it is hidden, so the two controls match its visibility.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PanelVisibilityAdapter extends ComponentAdapter
{
	private TimeSliceTool owner;

	PanelVisibilityAdapter( TimeSliceTool owner )
	{
		this.owner = owner;
	}

	@Override
	public final void componentHidden( ComponentEvent e )
	{
		owner.timesliceButton.setSelected( false );
		owner.timesliceMenuItem.setSelected( false );
	}

	@Override
	public final void componentShown( ComponentEvent e )
	{
		owner.timesliceButton.setSelected( true );
		owner.timesliceMenuItem.setSelected( true );
	}
}
