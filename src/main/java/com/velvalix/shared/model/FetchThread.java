/*
 * Fetches summary topics for the owner's child nodes on a background thread and hands them back to
 * the owner. start resets the cancel flag and any earlier results before running. run sends one
 * request with the child ids, then loops until onMessage stores the response items or cancel is
 * called. Only a run that is never cancelled stores the items, notifies observers and posts event
 * 4.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.ItemMetadataMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.RequestSummaryTopicsMessage;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;

final class FetchThread extends Thread implements MessageListener {
    private boolean cancelled;

    private ItemRef[] results;

    private ParentPanel owner;

    FetchThread(ParentPanel state) {
        super();
        this.owner = state;
    }

    @Override
    public final void start() {
        cancelled = false;
        ++ParentPanel.counter;
        results = null;
        super.start();
    }

    public final void cancel() {
        cancelled = true;
    }

	public final synchronized void onMessage(Message msg) {
		Asserts.assertCondition(msg instanceof ItemMetadataMessage);

		if (!cancelled) {
			results = ((ItemMetadataMessage) msg).getItems();
			notify();
		}

		MainFrame.getProject().getConnection().clearHandler(msg.getUid());
	}

	@Override
	public final synchronized void run() {
		if (cancelled)
			return;

		ChildEntry[] children = owner.getNodes();

		// With no children, no request is sent: an empty array is stored and the notification
		// below still runs.
		if (children == null || children.length == 0)
			owner.setMainDocs(new ItemRef[0]);
		else {
			int[] childIds = new int[children.length];

			for (int i = 0; i < childIds.length; i++)
				childIds[i] = children[i].getId();

			RequestSummaryTopicsMessage request = new RequestSummaryTopicsMessage(childIds);
			MainFrame.getProject().getConnection().sendMessage(request, this);

			// wait until the response arrives or the fetch is cancelled
			while (!cancelled && results == null)
				try {
					InterruptibleThread.await(this, 100L);
				} catch (Exception e) {
					// Any exception from the wait ends the run with nothing stored or announced.
					return;
				}

			if (!cancelled)
				owner.setMainDocs(results);
		}

		if (!cancelled) {
			owner.notifyObservers(4,
					owner.mainDocs);
			owner.postEvent(4);
			owner.mainLoader = null;
		}
	}
}
