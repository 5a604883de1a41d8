/*
 * Runnable that repaints the component held in the list model's owner field.
 */
package com.velvalix.publisher.dialogs;

final class RepaintRunnable implements Runnable
{
	private SliceListModel owner;

	RepaintRunnable( SliceListModel owner )
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.owner.repaint();
	}
}
