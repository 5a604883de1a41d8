package com.velvalix.shared.ui2;

/**
 * Something that listeners subscribe to with a flag mask (see ObservableHandler): itemInserted adds
 * the flags, itemMoved clears some, itemRemoved clears them all.
 */
public interface ItemObservable {
   void itemInserted(RowUpdateListener listener, int flags);

   void itemRemoved(RowUpdateListener listener);

   void itemMoved(RowUpdateListener listener, int flags);
}
