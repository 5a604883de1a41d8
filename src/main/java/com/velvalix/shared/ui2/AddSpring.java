/*
 * Combines two bounded ranges into one whose value, minimum and maximum are the sums of theirs.
 * The pivot is the sum of both pivots, cached in cachedSize, where Integer.MIN_VALUE means nothing
 * is cached yet.
 */
package com.velvalix.shared.ui2;

/**
* A bounded range which sums two Springs.
*/

final class AddSpring extends BoundedRange {

	@Override
	public final String toString() {
		return "AddSpring of " + first + " and " + second;
	}

	protected AddSpring(BoundedRange s1, BoundedRange s2) {
		this.first = s1;
		this.second = s2;
		this.cachedSize = Integer.MIN_VALUE;
	}

	@Override
	public final int getValue() {
		return (first.getValue() + second.getValue());
	}

	@Override
	public final int getMinimum() {
		return (first.getMinimum() + second.getMinimum());
	}

	@Override
	public final int getMaximum() {
		return (first.getMaximum() + second.getMaximum());
	}

	@Override
	public final int getPivot() {
		if (cachedSize == Integer.MIN_VALUE) {
			cachedSize = first.getPivot() + second.getPivot();
		}
		return cachedSize;
	}

	@Override
	public final void setValue(int size) {
		// Integer.MIN_VALUE acts as a reset. It clears the cache, and it is passed on to both
		// children only when a pivot was cached, so a tree that is already clear is not walked
		// again.
		if (size == Integer.MIN_VALUE) {
			if (cachedSize != Integer.MIN_VALUE) {
				first.setValue(Integer.MIN_VALUE);
				second.setValue(Integer.MIN_VALUE);
			}
			cachedSize = Integer.MIN_VALUE;
			return;
		}

		cachedSize = size;

		double fraction = getFraction();
		first.moveByFraction(fraction);

		// The second spring takes whatever the first one leaves over.
		int s1size = first.getPivot();
		// Example: setValue(100) with a first pivot of 30 after its move gives the second range
		// 70.
		int s2size = size - s1size;
		second.setValue(s2size);
	}

	private final BoundedRange first, second;
	private int cachedSize;
}
