package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Vector;

/**
 * <p>A progress item represents the status of a long-running operation. It may have children
 * (which will likewise be progress items), allowing multiple simultaneous processes to update
 * the status of the same thing.</p>
 *
 * <p>ProgressItem is a model class in terms of MVC.</p>
 */
public final class ProgressItem implements ItemObservable {

  /**
   * Created lazily by either addObserver. Events fired before that are dropped.
   */
  private ObservableHandler observers;

  /** The root tracker of this tree. */
  private ActiveSetTracker root;

  /** The parent item, or null if we're the root. */
  private ProgressItem parent;

  /** The weight of this progress item. */
  private double weight;

  /** The current amount of progress represented by this item. */
  private double progress = 0;

  /** The children of this item. */
  private Vector children = null;

  /** Whether or not we're complete. */
  private boolean done = false;

  /**
   * Creates a new progress item, which serves as the root of the progress tree.
   *
   * @param currentSet the tracker that this progress item reports to.
   */
  public ProgressItem(ActiveSetTracker currentSet) {
    // The root has no parent and weight 1, so its advances go straight to the tracker.
    this(currentSet, null, 1);
    Asserts.assertWithMessage(currentSet != null, null);
  }

  /**
   * Creates a new child progress item of the given parent, with the given weight. Only the
   * ProgressItem class may create childen of ProgressItems.
   *
   * @param document the root tracker.
   * @param parent the item that this item is a direct child of.
   * @param weight the relative weight of this progress item in respect to its siblings.
   */
  private ProgressItem(ActiveSetTracker document, ProgressItem parent, double weight) {
    Asserts.assertWithMessage(document != null, null);
    Asserts.assertWithMessage(weight >= 0 && weight <= 1, null);
    root = document;
    this.parent = parent;
    this.weight = weight;
  }

  /**
   * Advances the progress of this item by the given amount. The parent will be advanced by
   * (amount * weight).
   *
   * @param val the amount to advance. Values less than zero or greater than one will cause an
   *            assertion error.
   */
  public final synchronized void advance(double val) {
    // Each step must lie in [0, 1], but steps add up without a cap. Two calls of 0.6 leave
    // progress at 1.2, which getProgress() reports as 1.
    Asserts.assertWithMessage(val >= 0 && val <= 1, null);
    progress += val;
    if (parent != null) {
      // The parent moves by the scaled amount. A child of weight 0.5 advancing 0.4 moves its
      // parent by 0.2. Locks are taken child first, then parent.
      parent.advance(val * weight);
    } else {
      root.onItemChanged(this);
    }
    // This fires after the recursive call, so the root's event goes out first and each level below
    // follows on the way back.
    fireEvent(4, this);
  }

  /**
   * Creates a new child ProgressItem, with it's own independent progress and weight.
   *
   * @param weight the relative weight of the child in respect to this object. Affects how much of
   *               this object's progress is used up when a child's progress is advanced.
   * @return the new progress item.
   */
  public final synchronized ProgressItem createChild(double weight) {
    Asserts.assertWithMessage(weight >= 0 && weight <= 1, null);
    // Children share the root's tracker, and only the root reports to it.
    ProgressItem newItem = new ProgressItem(root, this, weight);
    if (children == null) {
      children = new Vector();
    }
    children.addElement(newItem);
    return newItem;
  }

  /**
   * Completes this object. The object will be removed from the parent, or from the root tracker
   * if it is the root.
   *
   * <p>If there are child items that are not complete, this object will not be removed until
   * they're complete.</p>
   */
  public final synchronized void complete() {
    // Marking done first lets the last child's removal finish this item later if children are
    // still open.
    done = true;
    completeIfFinished();
  }

  /**
   * Returns the current indicated progress. If less than zero, this will return zero. If greater
   * than one, it will return 1. Otherwise, it will return the indicated progress.
   *
   * @return the current progress amount.
   */
  public final double getProgress() {
    // Clamps to [0, 1], since accumulated advances can go past either end.
    return Math.min(Math.max(progress, 0), 1);
  }

  /**
   * Adds an observer of this progress item.
   *
   * @param o the observer to register for notifications.
   */
  public final void addObserver(RowUpdateListener o) {
    if (observers == null) {
      observers = new ObservableHandler();
    }
    observers.subscribe(o);
  }

  /**
   * Creates the observer handler if needed and forwards to an {@link ObservableHandler}.
   *
   * @param o the listener watching for events.
   * @param index the position to insert the listener
   */
  public final void addObserver(RowUpdateListener o, int index) {
    if (observers == null) {
      observers = new ObservableHandler();
    }
    observers.addObserver(o, index);
  }

  /**
   * Unsubscribes a view's observer from receiving updates.
   *
   * @param o the view to unsubscribe
   */
  public final void removeObserver(RowUpdateListener o) {
    Asserts.assertWithMessage(observers != null,
        "Cannot remove observers from progress item when none has been added.");
    observers.removeObserver(o);
  }

  /**
   * Move an observer to a new position in the list.
   *
   * @param o the listener to manipulate
   * @param position the position to move to
   */
  public final void removeObserver(RowUpdateListener o, int position) {
    Asserts.assertWithMessage(observers != null,
        "Cannot remove observers from progress item when none has been added.");
    observers.removeObserver(o, position);
  }

  /**
   * Fires the given event with the given "object" to all observers.
   */
  private void fireEvent(int key, Object object) {
    if (observers != null) {
      observers.dispatch(key, object);
    }
  }

  /**
   * Removes the given child from the children list, checking to see if we're now complete.
   *
   * @param child the child to remove
   */
  private synchronized void removeChild(ProgressItem child) {
    // Only children made by createChild call this, so children is already allocated.
    children.removeElement(child);
    completeIfFinished();
  }

  /**
   * Completes this ProgressItem if all of the following are true:
   * <ul>
   * <li>This item is done (complete), and</li>
   * <li>Either this item has no children, or all the children have been completed and removed</li>
   * </ul>
   *
   */
  private synchronized void completeIfFinished() {
    if (done) {
      if ((children == null) || (children.size() == 0)) {
        if (parent != null) {
          // Removal climbs the tree: a parent that was already marked done completes in turn once
          // its last child leaves.
          parent.removeChild(this);
        } else {
          root.removeItem(this);
        }
        // Calling complete() again repeats the removal and fires event 8 again.
        fireEvent(8, this);
      }
    }
  }

}
