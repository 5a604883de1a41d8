package com.velvalix.shared.command;

import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.RowUpdateListener;

final class CompletionLatch implements RowUpdateListener {
  private boolean completed = false;

  CompletionLatch(ItemObservable tracker) {
  }

  /**
   * The event object must be the ItemObservable that sent it. The latch leaves that source so
   * it fires only once.
   */
  public final synchronized void update(int messageCode, Object object) {
    completed = true;
    notifyAll();
    ItemObservable queue = (ItemObservable) object;
    queue.removeObserver(this);
  }

  /**
   * Interrupts are swallowed and the wait resumes until update has run.
   */
  public final synchronized void await() {
    while (!completed) {
      try {
        wait();
      } catch (Exception e) {
      }
    }
  }
}
