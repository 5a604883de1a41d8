package com.velvalix.shared.ui2;

/**
 * Something that listeners subscribe to with a flag mask (see ObservableHandler): addObserver adds
 * the flags, removeObserver with flags clears those, removeObserver without clears them all.
 */
public interface ItemObservable {
   void addObserver(RowUpdateListener listener, int flags);

   void removeObserver(RowUpdateListener listener);

   void removeObserver(RowUpdateListener listener, int flags);
}
