/*
 * Prunes a data item collection's entries by their sequence stamps and restarts the collection's
 * sequence window, clearing cleanupScheduled when done.
 */
package com.velvalix.shared.model;

import java.util.Enumeration;

final class CollectionCleanupThread extends Thread {
  private DataItemCollection collection;

  CollectionCleanupThread(DataItemCollection dataItemCollection) {
    collection = dataItemCollection;
  }

  public final synchronized void run() {
    int limit = collection.limit;
    int aSeq  = collection.sequence;

    boolean bool = false;

    // Reset the sequence numbers
    if (collection.sequence > 2000000000) {
      // Past 2,000,000,000 the sequence restarts at 1 so it cannot overflow int; bool then also
      // selects items whose stamps exceed cacheSize.
      collection.sequence = 1;
      bool = true;
    }

    collection.limit = collection.sequence;
    collection.counter = 0;

    // Loop through every entry and check if it needs to be removed
    if (limit != 0) {
      // A zero old limit skips the scan. Example: with old limit 100 and sequence 250, a changed
      // item stamped 40 is dropped, while one stamped 180 is restamped 249.
      Enumeration dataItems = collection.items.elements();
      while (dataItems.hasMoreElements()) {
        DataItem item = (DataItem) dataItems.nextElement();

        if ((item.getStateKey() < limit || (bool && item.getStateKey() > collection.cacheSize))
            && item.hasChanges()) {
          collection.items.remove(item.getUid());
        } else {
          // Move into a lower sequence
          item.getStateKey();
          item.setStateKey(aSeq - 1);
        }
      }
      collection.cleanupScheduled = false;
    }

    collection.cleanupScheduled = false;
  }
}
