package com.velvalix.shared.model;

import com.velvalix.shared.ui2.AdvanceableEnumeration;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HistoryList;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

// Notification codes: 2 history, 4 current item, 8 tool, 16 index, 32 reset.
public final class FeatureColumn implements ItemObservable {
	/**
	 * Holds the current pair source, a history of them for undo and redo, and a tool named after
	 * the current item.
	 */
	private HistoryList history = new HistoryList(100);
	private PairSource current;
	private String tool;
	private ObservableHandler observers;
	private int index;

	public FeatureColumn() {
		observers = new ObservableHandler();
	}

	/**
	 * Observers get only the reset code, with no history or current-item notice.
	 */
	public final void reset() {
		history = new HistoryList(100);
		tool = null;
		current = null;
		notifyObservers(32, this);
	}

	/**
	 * Keeps only entries that are not instances of types, and collapses adjacent repeats of the
	 * same object.
	 */
	public final void filterHistory(Class types) {
		Asserts.assertWithMessage(types != null,
				null);

		// Create a new list of HistoryList containing a filtered
		// list of pair source from the history
		HistoryList newHistory = new HistoryList(100);

		AdvanceableEnumeration items = history.iterator();
		PairSource lastAdded = null;
		boolean insertedCurrent = false;

		// True when current survives the filter. Then the cursor is stepped back to it; otherwise
		// current becomes the new list's current entry.
		boolean readPastCurrent = !types.isInstance(current);
		int newCurrent = 0;

		while (items.hasMoreElements()) {
			PairSource p = ((PairSource) items.nextElement());

			if (!types.isInstance(p) && p != lastAdded) {
				newHistory.add(p);
				
				if (insertedCurrent)
					newCurrent++;

				if (readPastCurrent && !insertedCurrent)
					insertedCurrent = items.isFinished();
				lastAdded = p;
			}
		}

		history = newHistory;

		// tell observers the history changed
		notifyObservers(2, this);

		// Set the new current
		if (readPastCurrent) {
			for (int i = 0; i < newCurrent; i++)
				history.back();
		} else {
			current = (PairSource) history.current();
			notifyObservers(4, this);
		}
				
		// The tool is updated only if a current item remains.
		if (current != null)
			this.setTool(current.getName());
	}

	/**
	 * setCurrent. append the new object to the history and set the
	 * current value to be the object. if the new object is the same
	 * as the current object, do nothing at all.
	 * 
	 * @param p
	 *            the new current item
	 */
	public final void setCurrent(PairSource p) {
		Asserts.assertWithMessage(p != null, null);

		// The same object adds no history entry and sends no notifications.
		if (p == current)
			return;

		history.add(p);
		current = p;
		notifyObservers(2, this);
		notifyObservers(4, this);
		setTool(current.getName());
	}

	/**
	 * Steps back in the history.
	 */
	public final void undo() {
		if (!history.hasPrevious())
			return;

		// Observers hear history, then current item, then tool, the last only if the name changed.
		history.back();
		current = (PairSource) history.current();
		notifyObservers(2, this);
		notifyObservers(4, this);
		setTool(current.getName());
	}

	/**
	 * Steps forward in the history.
	 */
	public final void redo() {
		if (!history.hasNext())
			return;

		history.forward();
		current = (PairSource) history.current();
		notifyObservers(2, this);
		notifyObservers(4, this);
		setTool(current.getName());
	}

	/**
	 * @return whether there is an earlier history entry
	 */
	public final boolean canUndo() {
		return history.hasPrevious();
	}

	/**
	 * @return whether there is a later history entry
	 */
	public final boolean canRedo() {
		return history.hasNext();
	}

	/**
	 * @return Returns the tool.
	 */
	public final String getTool() {
		return tool;
	}

	/**
	 * @return Returns the current.
	 */
	public final PairSource getCurrent() {
		return current;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int i) {
		index = i;
		notifyObservers(16, this);
	}

	public final String toString() {
		return "Feature column: " + "tool=" + tool + "history=" + history
				+ "current=" + current;
	}

	public final void subscribe(RowUpdateListener listener) {
		observers.subscribe(listener);
	}

	public final void addObserver(RowUpdateListener listener, int what) {
		observers.addObserver(listener, what);
	}

	public final void removeObserver(RowUpdateListener listener) {
		observers.removeObserver(listener);
	}

	public final void removeObserver(RowUpdateListener listener, int what) {
		observers.removeObserver(listener, what);
	}

	private void notifyObservers(int what, Object from) {
		observers.dispatch(what, from);
	}

	private void setTool(String tool) {
		Asserts.assertWithMessage(tool != null, null);

		// Tool notifications fire only when the name actually changes.
		if (tool.equals(this.tool))
			return;

		this.tool = tool;
		notifyObservers(8, this);
	}
}
