/*
 * Pairs a SizeGroup with an int index in two public, mutable fields.
 */
package com.velvalix.shared.ui2;

public final class IndexedValue {

    public SizeGroup target;
    public int index;

    public IndexedValue(SizeGroup group, int value) {
        target = group;
        index = value;
    }

}
