package com.velvalix.shared.model;

import java.util.Enumeration;

final class CleanupThread extends Thread {
	private AbstractDataSource manager;

	CleanupThread(AbstractDataSource manager) {
		super();
		this.manager = manager;
	}

	/**
	 * One pass over manager.dataItems. The cutoff is the threshold from before this pass. The
	 * threshold then moves to the current sequence and pending restarts at 0.
	 */
	@Override
	public synchronized final void run() {

		final int toFlush = manager.threshold;
		int start = manager.sequence;

		boolean allocatedEpoch = false;

		/*
		 * Sequence is close to overflowing: start a new epoch
		 */
		if (manager.sequence > 2000000000) {

			manager.sequence = 1;
			allocatedEpoch = true;
		}

		manager.threshold = manager.sequence;
		manager.pending = 0;

		// A threshold of 0 means no earlier pass, so nothing is flushed.
		if (toFlush != 0) {
			/*
			 * Keep elements changed since the last flush or still missing
			 * pending flags, drop the others
			 */
			final Enumeration elements;

			elements = manager.dataItems.elements();

			while (elements.hasMoreElements()) {

				final Element element;

				if (!((element = (Element) elements.nextElement()).getVersion() >= toFlush
						&& (allocatedEpoch == false || element.getVersion() <= manager.threshold) || !element
						.hasPendingFlag(element.getFlags()))) {

					manager.dataItems.remove(element.getItemId());


					continue;
				}

				element.getVersion();
				// Kept elements are stamped just below the new threshold. With sequence 500 they
				// get 499, so they fall under the cutoff unless they change again.
				element.setVersion(start - 1);
			}

			manager.scheduled = false;



		}

		manager.scheduled = false;

		return;

	}
}
