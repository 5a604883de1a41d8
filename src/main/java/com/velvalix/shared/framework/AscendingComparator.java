/*
 * Sorts BaseLayer objects by ascending getPriority, lowest first; equal priorities return 0, and
 * any non-BaseLayer argument fails with ClassCastException.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.contour.BaseLayer;
import java.util.Comparator;

final class AscendingComparator implements Comparator {
	AscendingComparator(TileViewport viewport) {
		// nested class constructor
	}

	public final int compare(Object a, Object b) {
		if (((BaseLayer) a).getPriority() < ((BaseLayer) b).getPriority()) {
			return -1;
		} else if (((BaseLayer) a).getPriority() > ((BaseLayer) b).getPriority()) {
			return 1;
		} else {
			return 0;
		}
	}
}
