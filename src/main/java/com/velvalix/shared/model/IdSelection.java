/*
 * Holds an array of item ids and tells observers when it is set or cleared, using event ids chosen
 * at construction (2 and 4 by default). A new selection starts cleared with no ids.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Base class for data object that communicate about item ids. Subclasses have
 * specific meaning.
 */
public class IdSelection implements ItemObservable, Saveable {
  private ObservableHandler observers;
  private int[]   ids;
  private int      setEventId;
  private int      clearEventId;
  private boolean cleared = true;

  public IdSelection() {
    this(null, 2, 4);
  }
  public IdSelection(int set, int clear) {
    this(null, set, clear);
  }

  /**
   * The itemIds argument is not stored; ids start null.
   */
  private IdSelection(int[] itemIds, int set, int clear) {
    setEventId   = set;
    clearEventId = clear;
    observers = new ObservableHandler();
  }

  public synchronized void setIds(int[] itemIds) {
    // Null is refused here; clearIds is the way to empty the selection, which is what makes
    // isCleared true. Events are dispatched while this selection's lock is held.
    Asserts.assertWithMessage(itemIds != null, "Use clear to clear out ids");
    ids = itemIds;
    cleared = false;
    notifyEvent(setEventId, this);
  }
  public synchronized void clearIds() {
    ids = null;
    cleared = true;
    notifyEvent(clearEventId, this);
  }
  public final synchronized boolean isCleared() {
    return cleared;
  }
  /**
   * Returns the stored array itself, so changes a caller makes to it are visible here; null after
   * clearIds or before any setIds.
   */
  public synchronized int[] getIds() {
    return ids;
  }

  /**
   *  Returns the selected ids.
   */
  public final Object saveState() {
    return ids;
  }

  /**
   * ItemObservable interface
   */
  public final void subscribe(RowUpdateListener observer) {
    observers.subscribe(observer);
  }
  public final void addObserver(RowUpdateListener observer, int index) {
    observers.addObserver(observer, index);
  }
  public final void removeObserver(RowUpdateListener observer) {
    observers.removeObserver(observer);
  }
  public final void removeObserver(RowUpdateListener observer, int index) {
    observers.removeObserver(observer, index);
  }
  private void notifyEvent(int eventId, Object info) {
    observers.dispatch(eventId, info);
  }
}
