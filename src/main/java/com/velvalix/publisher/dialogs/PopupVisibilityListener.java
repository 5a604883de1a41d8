/*
 * Popup menu listener that, as the watched popup starts to close, also hides the popup menus of
 * the unpublished and published submenus. It ignores cancel and open events.
 */
package com.velvalix.publisher.dialogs;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupVisibilityListener implements PopupMenuListener
{
	private TimeSliceTool owner;

	PopupVisibilityListener( TimeSliceTool owner )
	{
		this.owner = owner;
	}

	public final void popupMenuCanceled( PopupMenuEvent e )
	{
	}

	public final void popupMenuWillBecomeInvisible( PopupMenuEvent e )
	{
		owner.unpublishedMenu.setPopupMenuVisible( false );
		owner.publishedMenu.setPopupMenuVisible( false );
	}

	public final void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
	}
}
