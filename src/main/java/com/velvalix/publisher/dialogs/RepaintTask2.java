/*
 * Runnable that repaints the component held in the list model's owner field.
 */
package com.velvalix.publisher.dialogs;

final class RepaintTask2 implements Runnable
{
	private SliceListModel owner;

	RepaintTask2( SliceListModel owner )
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.owner.repaint();
	}
}
