/*
 * A Runnable whose run calls updateHeader on the GroupTool passed to its constructor.
 */
package com.velvalix.shared.ui;

public final class RefreshRunner implements Runnable
{
	private GroupTool task;


	public RefreshRunner( GroupTool task )
	{
		this.task = task;
	}


	public final void run()
	{
		task.updateHeader();
	}
}
