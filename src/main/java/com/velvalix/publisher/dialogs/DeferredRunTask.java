package com.velvalix.publisher.dialogs;

import com.velvalix.shared.ui2.InterruptibleThread;

final class DeferredRunTask extends InterruptibleThread
{
	private StartWorkerListener owner;

	DeferredRunTask( StartWorkerListener owner )
	{
		this.owner = owner;
	}

	/**
	 * Does no work of its own; delegates to PublishTool.showPublishDialog(owner.owner).
	 */
	@Override
	public final void run()
	{
		PublishTool.showPublishDialog(owner.owner);
	}
}
