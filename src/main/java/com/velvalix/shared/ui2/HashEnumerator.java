/*
 * Enumerates the CloneableNode chains of a bucket array. It walks the buckets from the last index
 * down to the first and follows each chain's next links, returning either the node's end as an
 * Integer or its value, depending on the keys flag.
 */
package com.velvalix.shared.ui2;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class HashEnumerator implements Enumeration {
   private boolean keys;
   private int index;
   private CloneableNode[] table;
   private CloneableNode entry;

   HashEnumerator(CloneableNode[] table, boolean keys) {
      this.table = table;
      this.keys = keys;
      // Starts one past the last bucket because both scans decrement before reading; an empty
      // table yields nothing.
      this.index = table.length;
   }

   public final boolean hasMoreElements() {
      if (this.entry != null) {
         return true;
      } else {
         // Skips empty buckets and keeps the first node found in entry, so the following
         // nextElement uses it without scanning again.
         while (this.index-- > 0) {
            if ((this.entry = this.table[this.index]) != null) {
               return true;
            }
         }

         return false;
      }
   }

   public final Object nextElement() {
      if (this.entry == null) {
         while (this.index-- > 0 && (this.entry = this.table[this.index]) == null) {
         }
      }

      if (this.entry != null) {
         CloneableNode current = this.entry;
         this.entry = current.next;
         if (this.keys) {
            return new Integer(current.end);
         } else {
            return current.value;
         }
      } else {
         // Reached once every bucket has been scanned and no chain node remains.
         throw new NoSuchElementException("IntHashtableEnumerator");
      }
   }
}
