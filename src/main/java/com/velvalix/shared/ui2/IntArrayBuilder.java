/*
 * Collects ints into an array that grows as needed, and copies the filled part out with toArray.
 * Every instance starts with capacity 10 and a growth increment of 0, so add doubles the array
 * whenever it is full.
 */
package com.velvalix.shared.ui2;

public final class IntArrayBuilder {
   private int[] values;
   private int size;
   private int growthIncrement;
   private int modCount;

   private IntArrayBuilder(int capacity, int increment) {
      this.modCount = 0;
      this.values = new int[capacity];
      this.growthIncrement = 0;
   }

   private IntArrayBuilder(int capacity) {
      this(10, 0);
   }

   public IntArrayBuilder() {
      this(10);
   }

   public final int[] toArray() {
      // The copy has exactly size elements, so values added later do not appear in a result
      // already returned.
      int[] result = new int[this.size];
      System.arraycopy(this.values, 0, result, 0, this.size);
      return result;
   }

   public final boolean add(int value) {
      int required = this.size + 1;
      this.modCount++;
      int capacity = this.values.length;
      if (required > capacity) {
         // Grow by the increment if set, otherwise double.
         int[] old = this.values;
         // For example, a full array of 10 grows to 20. The check against required only matters if
         // the new capacity would still be too small.
         if ((capacity = this.growthIncrement > 0 ? capacity + this.growthIncrement : capacity << 1) < required) {
            capacity = required;
         }

         this.values = new int[capacity];
         System.arraycopy(old, 0, this.values, 0, this.size);
      }

      this.values[this.size++] = value;
      return true;
   }
}
