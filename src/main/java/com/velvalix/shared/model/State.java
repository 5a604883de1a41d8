package com.velvalix.shared.model;

/**
 * Snapshot of an ImplicitQuery's lists, made by saveState and read back by restoreState.
 */
final class State {
	QueryCircle anchor;
	int[] primaryList;
	int[] secondaryList;
	int[] rightList;
	int[] leftList;
	int[] selectedIds;
	int maxResults;
	int activeQueryId;

	State(ImplicitQuery owner) {
	}
}
