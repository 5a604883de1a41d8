/*
 * Runnable that brings the menu item's selection in line with whether interaction mode 2 is
 * active. When mode 2 is on but the toolbar button is not selected, it queues SelectAllEnabler.
 */
package com.velvalix.publisher.dialogs;

import javax.swing.SwingUtilities;

final class SelectionSyncRunnable implements Runnable
{
	final LabelEditorTool owner;

	SelectionSyncRunnable( LabelEditorTool owner )
	{
		this.owner = owner;
	}

	public final void run()
	{
		boolean selected = owner.app.getInteractionMode() == 2;

		// Changes are queued on the Swing thread and only made when the current selection differs.
		if ( owner.menuItem.isSelected() != selected )
		{
			SwingUtilities.invokeLater(new SelectionSetter(this, selected));
		}

		if (selected == true && owner.toolbarButton.isSelected() == false)
		{
			SwingUtilities.invokeLater(new SelectAllEnabler(this));
		}
	}
}
