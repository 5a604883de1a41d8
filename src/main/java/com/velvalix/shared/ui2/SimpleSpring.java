package com.velvalix.shared.ui2;

/**
 * A bounded range with fixed bounds. In BoundedRange terms getMinimum is the minimum, getMaximum
 * the preferred size and getValue the maximum, so (min, pref, max) map to those three.
 */
final class SimpleSpring extends DefaultableValue {

    private final int min;
    private final int pref;
    private final int max;

    public final String toString() {
        return "StaticSpring [" + min + ", " + pref + ", " + max + "]";
    }

    SimpleSpring(int min, int pref, int max) {
        this.min = min;
        this.pref = pref;
        this.max = max;
    }

    public final int getValue() {
        return max;
    }

    public final int getMinimum() {
        return min;
    }

    public final int getMaximum() {
        return pref;
    }
}
