/*
 * Combines the ids of its active DocGroups into one selection by combinationMode: 0 and 1
 * intersect, 2 unites, 3 keeps ids found exactly once. The result is cached in selectedIds and
 * recomputed by getIds only while dirty, which every activation, content or mode change sets. The
 * collection observes its own groups through update, where activating a group gives it the lowest
 * free position and, in mode 0, deactivates the others, then forwards reasons 8 and 16 to
 * listeners. applyIds moves flag four on the renderer's labels from the old selection to the new
 * one.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.BatchMessage;
import com.velvalix.shared.message.DataItemRemoveBase;
import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeTwoMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.HeartbeatMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class GroupCollection extends DataItemCollection implements RowUpdateListener, Saveable {

	/**
	 * Null when no group is active or union or symmetric difference finds nothing; an empty array
	 * when an intersection comes out empty.
	 */
	private int[] selectedIds;

	/**
	 * Filled only by union and symmetric difference with id to the position of the single group
	 * holding it, or null when held more than once; intersection leaves it empty.
	 */
	private HashMap idMap = new HashMap();

	/**
	 * Starts true so the first getIds computes a selection.
	 */
	private boolean dirty = true;

	private int combinationMode = 0;

	private boolean combinationFlag = false;

	/**
	 * Cleared while scheduleCleanup deactivates groups, so their update callbacks are ignored and
	 * listeners get one summary instead.
	 */
	private boolean notifyEnabled = true;

	GroupCollection(int keyMask, Visualization Visualization) {
		super(0, Visualization);

		this.addObserver(this, 536870912);

	}

	/**
	 * Reason 32768 means a group toggled: when it became active, the positions of all other groups
	 * are collected and the lowest free one is taken, so positions 0, 1 and 3 give 2; a
	 * deactivated group gets -1. Reason 16 only matters for an active group, whose ids feed the
	 * selection, and reason 536870912 deactivates the group.
	 */
	public synchronized final void update(int reason, Object source) {
		Asserts.assertWithMessage(source instanceof DocGroup && (reason == 32768 || reason == 16 || reason == 536870912), "GroupCollection update not expected");

		if (notifyEnabled) {
			if (reason == 32768) {
				dirty = true;

				final DocGroup changedLabel;

				if ((changedLabel = (DocGroup) source).isActive()) {
					final HashMap positions = new HashMap();

					for (final Enumeration toggled = getElements(); toggled.hasMoreElements();) {
						final DocGroup toggles;

						if ((toggles = (DocGroup) toggled.nextElement()) != changedLabel) {
							positions.put(new Integer(toggles.getPosition()), null);

							if (combinationMode == 0) {
								toggles.setActive(false);
							}
						}
					}

					/*
					 * Put us in an empty position
					 */
					int labelPos = 0;
					for (; positions.containsKey(new Integer(labelPos)); labelPos++)
						;

					changedLabel.setPosition(labelPos);
				} else {

					changedLabel.setPosition(-1);
				}

				notifyListeners(8, source);

				notifyListeners(16, this);
			} else if (reason == 16) {
				if (((DocGroup) source).isActive()) {
					dirty = true;
					notifyListeners(16, this);
				}
			} else if (reason == 536870912) {

				final DocGroup label;
				if ((label = (DocGroup) source).isActive()) {
					label.setActive(false);
				}
			} else {
				Asserts.assertWithMessage(false, "GroupCollection.update:: Uknown update");
			}
		}
	}

	/**
	 * Invalidates every group, then counts and fills non-negative uids in two passes so the array
	 * is exactly sized, and fetches them with mask 128.
	 */
	public synchronized final void update() {
		int i = 0;

		for (final Enumeration selected = getElements(); selected.hasMoreElements();) {
			final DocGroup group;
			(group = (DocGroup) selected.nextElement()).invalidate();


			if (group.getUid() >= 0) {
				i++;
			}
		}


		final int labelIds[] = new int[i];

		int j = 0;

		for (final Enumeration selected = getElements(); selected.hasMoreElements();) {
			final DocGroup group;

			if ((group = (DocGroup) selected.nextElement()).getUid() >= 0) {
				labelIds[j++] = group.getUid();
			}
		}

		fetchDataItems(labelIds, 128);

	}

	public final void removeGroup(int flags) {
		super.deleteDataItem(flags);
	}

	public synchronized final void selectItem(int labelPos) {
		getItem(labelPos).setActive(true);
	}

	/**
	 * Deactivates every group with update muted. Each group is reported with reason 8, and the
	 * collection once with 16 if any group exists.
	 */
	public synchronized final void scheduleCleanup() {

		notifyEnabled = false;

		boolean notify = false;

		for (final Enumeration elements = getElements(); elements.hasMoreElements();) {
			final DocGroup group;
			(group = (DocGroup) elements.nextElement()).setActive(false);
			notify = true;

			notifyListeners(8, group);
		}

		if (notify) {
			dirty = true;
			notifyListeners(16, this);
		}

		notifyEnabled = true;
	}

	/**
	 * Returns uids of active groups in enumeration order, not the combined ids that getIds
	 * returns.
	 */
	public synchronized final int[] getSelectedIds() {
		final Vector active = new Vector();

		for (final Enumeration spaces = getElements(); spaces.hasMoreElements();) {
			final DocGroup group;
			if ((group = (DocGroup) spaces.nextElement()).isActive()) {
				active.addElement(group);
			}
		}

		final int[] entityIds = new int[active.size()];

		for (int i = 0; i < entityIds.length; i++) {
			entityIds[i] = ((DocGroup) active.elementAt(i)).getUid();
		}

		return entityIds;
	}

	public final void reset() {
		super.sendPendingSaves();
	}

	public final int getCombinationMode() {
		return combinationMode;
	}

	public final boolean isCombinationFlag() {
		return combinationFlag;
	}

	/**
	 * In mode 0 the first active group in enumeration order stays active and every later one is
	 * deactivated; every mode marks the selection dirty and reports 16.
	 */
	public final void setCombinationMode(int combinationMode, boolean combinationFlag) {
		Asserts.assertWithMessage(combinationMode >= 0 && combinationMode <= 3, " Wrong mode set in GroupCollection.setCombinationMode");

		this.combinationMode = combinationMode;
		this.combinationFlag = combinationFlag;

		this.dirty = true;

		if (combinationMode == 0) {


			boolean selected = false;

			for (final Enumeration spaces = getElements(); spaces.hasMoreElements();) {
				final DocGroup group;

				if ((group = (DocGroup) spaces.nextElement()).isActive() && !selected) {
					selected = true;
				} else if (group.isActive()) {
					group.setActive(false);
				}
			}
		}

		notifyListeners(16, this);

	}

	public final void selectIds(int[] entityIds, int flags) {
		fetchDataItems(entityIds, 0x11f0);

	}

	/**
	 * Each item is detached and reported with 536870912 before the base class empties the
	 * collection.
	 */
	@Override
	public synchronized final void clearItems() {
		for (final Enumeration removed = getElements(); removed.hasMoreElements();) {
			final DataItem removedOne;
			removedOne = (DataItem) removed.nextElement();
			removedOne.removeObserver(this);
			notifyListeners(536870912, removedOne);
		}

		dirty = true;

		super.clearItems();
	}

	public final DocGroup getItem(int labelPos) {
		Asserts.assertCondition(this.isCached(labelPos));
		return (DocGroup) (getDataItem(labelPos));
	}

	/**
	 * Modes 0 and 1 both intersect. The cached array itself is returned, so callers share it, and
	 * it can be null.
	 */
	public synchronized final int[] getIds() {
		if (dirty) {
			switch (combinationMode) {
			case 0:
				computeIntersection();
				break;
			case 1:
				computeIntersection();
				break;
			case 2:
				computeUnion();
				break;
			case 3:
				computeSymmetric();
				break;
			default:
				Asserts.assertWithMessage(false, "Reached default in combination swtich");
				break;
			}
		}

		return selectedIds;

	}

	/**
	 * Calls getIds first so a dirty map is rebuilt; after an intersection it is empty.
	 */
	public synchronized final HashMap getIdMap() {
		getIds();
		return idMap;
	}

	/**
	 * Goes through getIds, so when dirty the ids are recomputed in the current mode.
	 */
	public synchronized final boolean isEmpty() {
		getIds();

		if (selectedIds == null || selectedIds.length == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Old labels are unflagged before new ones are flagged, so ids present in both selections end
	 * up flagged.
	 */
	private synchronized void applyIds(int[] newIds) {
		final LabelTable labelService = getConnection().getRenderer();

		if (selectedIds != null) {
			for (int i = 0; i < selectedIds.length; i++) {
				labelService.getLabel(selectedIds[i]).setFlagFour(false);
			}
		}

		selectedIds = newIds;

		if (selectedIds != null) {
			for (int i = 0; i < selectedIds.length; i++) {
				labelService.getLabel(selectedIds[i]).setFlagFour(true);
			}
		}

		dirty = false;
	}

	/**
	 * The mask 32784 is 32768 | 16, the activation and content reasons update handles.
	 */
	@Override
	public synchronized final void addDataItem(DataItem newItem) {
		/*
		 * Group collections need to know about update events
		 */
		((DocGroup) newItem).addObserver(this, 32784);

		super.addDataItem(newItem);
	}

	private synchronized void addItemInternal(DocGroup item) {
		addDataItem(item);
	}

	public synchronized final void addItem(int id) {
		addItemInternal(new DocGroup(id, this));
	}

	/**
	 * setDataItem2 bypasses addDataItem, so the observer is registered here and listeners get
	 * 0x10000000.
	 */
	public synchronized final void insertItem(DocGroup newItem) {
		setDataItem2(newItem);
		newItem.addObserver(this, 32784);
		notifyListeners(0x10000000, newItem);
	}

	public synchronized final void addItems(int[] itemIds) {
		for (int i = 0; i < itemIds.length; i++) {
			addItemInternal(new DocGroup(itemIds[i], this));
		}
	}

	/**
	 * PageHolder fields hold the active uids in items, the mode in count and combinationFlag in
	 * loaded.
	 */
	public final Object saveState() {

		final PageHolder selection = new PageHolder(this);

		final Vector activeids = new Vector();

		for (final Enumeration groups = getElements(); groups.hasMoreElements();) {
			final DocGroup group;
			if ((group = (DocGroup) groups.nextElement()).isActive()) {
				activeids.addElement(new Integer(group.getUid()));
			}
		}

		selection.items = activeids;
		selection.count = combinationMode;
		selection.loaded = combinationFlag;

		return selection;
	}

	/**
	 * The mode is set first, every group is then deactivated, and only saved uids still cached are
	 * reselected; the others are skipped.
	 */
	public final void restoreState(Object state) {
		final PageHolder selection = (PageHolder) state;
		setCombinationMode(selection.count, selection.loaded);

		scheduleCleanup();

		final Vector activeids = selection.items;

		for (int i = 0; i < activeids.size(); i++) {
			int id;
			if (isCached(id = ((Integer) activeids.elementAt(i)).intValue())) {
				selectItem(id);
			}
		}

	}

	@Override
	public final void onMessage(Message message) {
		super.onMessage(message);
	}

	@Override
	protected final DataItem createDataItem(int id) {
		return new DocGroup(id, this);
	}

	@Override
	protected final DataItemRequestMessage buildFetchMessage(int[] ids, int[] dbQuery) {
		return new DataItemRequestTypeTwoMessage(ids, dbQuery);
	}

	@Override
	protected final DataItemSaveMessage buildSaveMessage(DataItem items[]) {


		return new BatchMessage(items);
	}

	@Override
	protected final DataItemRemoveBase buildRemoveMessage() {
		return new HeartbeatMessage();

	}

	/**
	 * Seeds the set from the first active group, then keeps only ids also found in each later
	 * active group, stopping once nothing is left: {1,2,3}, {2,3,4} and {3,5} give {3}. No active
	 * group yields null.
	 */
	private synchronized void computeIntersection() {
		idMap.clear();

		/*
		 * Maps id->id
		 */
		HashMap selectedIds = new HashMap();

		final Enumeration groups = getElements();

		boolean empty = true;

		/*
		 * Compute the initial intersection group
		 */
		while (groups.hasMoreElements()) {
			final DocGroup group;

			if (!(group = (DocGroup) groups.nextElement()).isActive()) {
				continue;
			}

			final int[] ids = group.getIds();

			for (int i = 0; i < ids.length; i++) {
				selectedIds.put(new Integer(ids[i]), new Integer(ids[i]));
			}

			empty = false;
			break;
		}

		/*
		 * No selected groups
		 */
		if (empty) {
			applyIds(null);
			return;
		}

		while (groups.hasMoreElements() && !selectedIds.isEmpty()) {
			final DocGroup group;

			if (!(group = (DocGroup) groups.nextElement()).isActive()) {
				continue;
			}

			/*
			 * Compute intersection
			 */
			final int[] ids = group.getIds();

			final HashMap prev = new HashMap();

			for (int i = 0; i < ids.length; i++) {
				prev.put(new Integer(ids[i]), new Integer(ids[i]));
			}

			/*
			 * Iterate over selected remove elts not in prev
			 */
			final Iterator remainingIds = selectedIds.keySet().iterator();

			while (remainingIds.hasNext()) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the key set.
				if (!prev.containsKey((Integer) remainingIds.next())) {
					remainingIds.remove();
				}
			}
		}

		/*
		 * Apply all the remaining ids
		 */

		final Object[] entries;
		final int[] newIds;
		newIds = new int[(entries = selectedIds.values().toArray()).length];

		for (int i = 0; i < entries.length; i++) {
			newIds[i] = ((Integer) entries[i]).intValue();
		}

		applyIds(newIds);

	}

	/**
	 * Every id of every active group is kept; the value is the group's position for an id seen
	 * once, null once seen again, so groups at 0 with {1,2} and 1 with {2,3} give 1 to 0, 2 to
	 * null, 3 to 1.
	 */
	private synchronized void computeUnion() {
		final Enumeration groups = getElements();

		idMap.clear();

		while (groups.hasMoreElements()) {
			final DocGroup group;
			if ((group = (DocGroup) groups.nextElement()).isActive()) {
				final int[] ids = group.getIds();
				for (int i = 0; i < ids.length; i++) {
					final Integer item = new Integer(ids[i]);
					if (!idMap.containsKey(item)) {
						idMap.put(item, new Integer(group.getPosition()));
					} else {
						idMap.put(item, null);
					}
				}
			}
		}

		/*
		 * Empty set
		 */
		if (idMap.size() == 0) {
			applyIds(null);
			return;
		}

		final Object[] items;
		final int[] newIds;
		newIds = new int[(items = idMap.keySet().toArray()).length];

		for (int i = 0; i < items.length; i++) {
			newIds[i] = ((Integer) items[i]).intValue();
		}

		applyIds(newIds);

	}

	private synchronized void computeSymmetric() {
		final Enumeration groups = getElements();

		idMap.clear();

		while (groups.hasMoreElements()) {
			final DocGroup group;
			if ((group = (DocGroup) groups.nextElement()).isActive()) {
				final int[] ids = group.getIds();

				for (int i = 0; i < ids.length; i++) {
					final Integer item = new Integer(ids[i]);
					if (!idMap.containsKey(item)) {
						idMap.put(item, new Integer(group.getPosition()));
					} else {
						idMap.put(item, null);
					}
				}
			}
		}

		// Each remove drops one null-valued entry, looping until none is left: the example above
		// keeps 1 and 3, the ids seen exactly once.
		while (idMap.values().remove(null))
			;

		/*
		 * Empty set
		 */
		if (idMap.size() == 0) {
			applyIds(null);
			return;
		}

		final Object[] items;
		final int[] newIds;
		newIds = new int[(items = idMap.keySet().toArray()).length];

		for (int i = 0; i < items.length; i++) {
			newIds[i] = ((Integer) items[i]).intValue();
		}

		applyIds(newIds);

	}

}
