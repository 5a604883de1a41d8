/*
 * Mirrors a BoundedRange through negation. Minimum and value swap roles: this value is minus the
 * wrapped minimum, and this minimum is minus the wrapped value. Maximum and pivot are simply
 * negated.
 */
package com.velvalix.shared.ui2;

final class SynchronizedRange extends BoundedRange {
   private final BoundedRange range;

   public final String toString() {
      return "MinusSpring of " + this.range;
   }

   protected SynchronizedRange(BoundedRange range) {
      this.range = range;
   }

   public final int getValue() {
      // Example: a wrapped range with minimum 5, value 20 and maximum 40 reads here as value -5,
      // minimum -20 and maximum -40.
      return -this.range.getMinimum();
   }

   public final int getMinimum() {
      return -this.range.getValue();
   }

   public final int getMaximum() {
      return -this.range.getMaximum();
   }

   public final int getPivot() {
      return -this.range.getPivot();
   }

   public final void setValue(int value) {
      // Integer.MIN_VALUE marks an unset value and is passed on unchanged.
      if (value == Integer.MIN_VALUE) {
         this.range.setValue(Integer.MIN_VALUE);
      } else {
         // A value of -30 set here stores 30 in the wrapped range.
         this.range.setValue(-value);
      }
   }
}
