package com.velvalix.shared.command;

import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.RowUpdateListener;

final class CompletionWaiter implements RowUpdateListener {
	private Visualization model;
	private boolean done = false;

	/**
	 * create a new mutex to lock on
	 */
	public CompletionWaiter(LoadMapCommand map, Visualization model) {
		this.model = model;
	}

	/**
	 * wake up the waiting thread, then stop listening to the model.
	 */
	public final synchronized void update(int interest, Object blah) {
		// done is set before notifyAll so the waiting loop exits. After the first update, the
		// listener removes itself under interest 262144.
		done = true;
		notifyAll();
		model.removeObserver(this, 262144);
	}

	/**
	 * wait until the update has arrived
	 */
	public final synchronized void waitUntilDone() {
		try {
			// The loop handles an update arriving before the wait starts, and a wakeup that
			// arrives before done is set.
			while (!done)
				wait();
			return;
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, and done may still be false.
			return;
		}
	}
}
