/*
 * Holds two groups of three ranges: a horizontal group of left (B), width (C) and right (F), and a
 * vertical group of top (A), height (D) and bottom (E). Each getter returns its stored range. When
 * that range is null and the other two of its group are set, the getter derives it with
 * BoundedRange.combine and caches it in the group's shared slot. Setters store their range and
 * clear that slot. If all three of the group would then be set, the setter drops one of the other
 * two, so derived values follow the latest pair.
 */
package com.velvalix.shared.ui2;

public final class CombinedValues {

    private BoundedRange valueA;
    private BoundedRange valueB;
    private BoundedRange valueC;
    private BoundedRange valueD;
    private BoundedRange valueE;
    private BoundedRange valueF;
    /**
     * One cache per group is enough, because only the group's single missing range is derived from
     * the other two; every setter of the group nulls it.
     */
    private BoundedRange combinedFB;
    private BoundedRange combinedEA;

    public CombinedValues() {
        combinedEA = null;
        combinedFB = null;
        valueF = null;
        valueE = null;
        valueD = null;
        valueC = null;
        valueB = null;
        valueA = null;
    }

    /**
     * Example: with left and right set and width null, the first call builds combine(right,
     * wrap(left)), caches it and returns it. Later calls return the cache until a horizontal
     * setter clears it. With fewer than two set and no cache, the result is null.
     */
    final public BoundedRange getWidth() {
        if(valueC != null)
            return valueC;
        if(combinedFB == null && valueB != null && valueF != null)
            combinedFB = BoundedRange.combine(valueF, BoundedRange.wrap(valueB));
        return combinedFB;
    }

    final public BoundedRange getHeight() {
        if(valueD != null)
            return valueD;
        if(combinedEA == null && valueA != null && valueE != null)
            combinedEA = BoundedRange.combine(valueE, BoundedRange.wrap(valueA));
        return combinedEA;
    }

    final public BoundedRange getTop() {
        if(valueA != null)
            return valueA;
        if(combinedEA == null && valueD != null && valueE != null)
            combinedEA = BoundedRange.combine(valueE, BoundedRange.wrap(valueD));
        return combinedEA;
    }

    final public BoundedRange getLeft() {
        if(valueB != null)
            return valueB;
        if(combinedFB == null && valueC != null && valueF != null)
            combinedFB = BoundedRange.combine(valueF, BoundedRange.wrap(valueC));
        return combinedFB;
    }

    final public BoundedRange getRight() {
        if(valueF != null)
            return valueF;
        if(combinedFB == null && valueC != null && valueB != null)
            combinedFB = BoundedRange.combine(valueB, valueC);
        return combinedFB;
    }

    final public BoundedRange getBottom() {
        if(valueE != null)
            return valueE;
        if(combinedEA == null && valueD != null && valueA != null)
            combinedEA = BoundedRange.combine(valueA, valueD);
        return combinedEA;
    }

    final public void setWidth(BoundedRange valueC) {
        this.valueC = valueC;
        combinedFB = null;
        // Setting the third of C, B, F drops F. F is then derived by getRight as combine(B, C).
        if(valueF != null && valueB != null && this.valueC != null)
            valueF = null;
    }

    final public void setHeight(BoundedRange valueD) {
        this.valueD = valueD;
        combinedEA = null;
        if(valueE != null && valueA != null && this.valueD != null)
            valueE = null;
    }

    /**
     * Same rule as setWidth for the vertical group: a new top beside a stored height and bottom
     * drops the height, which getHeight then derives from bottom and top.
     */
    final public void setTop(BoundedRange valueA) {
        this.valueA = valueA;
        combinedEA = null;
        if(valueD != null && valueE != null && this.valueA != null)
            valueD = null;
    }

    final public void setLeft(BoundedRange valueB) {
        this.valueB = valueB;
        combinedFB = null;
        if(valueC != null && valueF != null && this.valueB != null)
            valueC = null;
    }

    final public void setRight(BoundedRange valueF) {
        this.valueF = valueF;
        combinedFB = null;
        if(valueC != null && this.valueF != null && valueB != null)
            valueB = null;
    }

    final public void setBottom(BoundedRange valueE) {
        this.valueE = valueE;
        combinedEA = null;
        if(valueD != null && this.valueE != null && valueA != null)
            valueA = null;
    }

    /**
     * Writes Integer.MIN_VALUE, the marker DefaultableValue.getPivot treats as unset, into every
     * non-null stored and cached range. The fields themselves stay assigned, so the getters keep
     * returning the same objects.
     */
    final public void resetAll() {
        if(valueA != null)
            valueA.setValue(Integer.MIN_VALUE);
        if(valueB != null)
            valueB.setValue(Integer.MIN_VALUE);
        if(valueD != null)
            valueD.setValue(Integer.MIN_VALUE);
        if(valueC != null)
            valueC.setValue(Integer.MIN_VALUE);
        if(valueE != null)
            valueE.setValue(Integer.MIN_VALUE);
        if(valueF != null)
            valueF.setValue(Integer.MIN_VALUE);
        if(combinedEA != null)
            combinedEA.setValue(Integer.MIN_VALUE);
        if(combinedFB != null)
            combinedFB.setValue(Integer.MIN_VALUE);
    }

}
