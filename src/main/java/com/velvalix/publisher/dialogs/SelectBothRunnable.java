/*
 * Runnable that selects the navigation mode menu item and the navigation toolbar button together.
 */
package com.velvalix.publisher.dialogs;

final class SelectBothRunnable implements Runnable
{
	private DocBrowserTool owner;

	SelectBothRunnable( DocBrowserTool owner )
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.navigationModeItem.setSelected(true);
		owner.navigationButton.setSelected(true);
	}
}
