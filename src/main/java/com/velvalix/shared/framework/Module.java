package com.velvalix.shared.framework;

import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.TimeSliceTable;

/**
 * Attachable set of features related to a map window, similar to a "plug-in."
 */
public interface Module extends TimeSliceTable {
	public String getName();

	public void release();

	public void attach(MapInfo info);

	public void activate();
}
