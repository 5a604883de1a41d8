/*
 * Declares one refresh method with no arguments and no result; each implementer decides what it
 * does.
 */
package com.velvalix.shared.ui2;

public interface TimeSliceTable {
   void refresh();
}
