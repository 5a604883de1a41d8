/*
 * Sorts BaseLayer objects by descending getZOrder, so the highest z-order comes first; equal
 * values return 0, and non-BaseLayer arguments throw ClassCastException.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.contour.BaseLayer;
import java.util.Comparator;

final class DescendingComparator implements Comparator {
	DescendingComparator(TileViewport viewport) {
		// nested class constructor
	}

	public final int compare(Object a, Object b) {
		if (((BaseLayer) a).getZOrder() > ((BaseLayer) b).getZOrder()) {
			return -1;
		} else if (((BaseLayer) a).getZOrder() < ((BaseLayer) b).getZOrder()) {
			return 1;
		} else {
			return 0;
		}
	}
}
