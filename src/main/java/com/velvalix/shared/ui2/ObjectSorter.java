package com.velvalix.shared.ui2;

public abstract class ObjectSorter {

    /**
     * In-place quicksort over the inclusive range startIndex..lastIndex. Any negative or
     * positive compare result counts as less or greater. Order is not stable.
     */
    public static void sort(Object[] list, int startIndex, int lastIndex, java.util.Comparator method) {
        int leftMark = startIndex, rightMark = lastIndex;
        if(leftMark >= rightMark) return;
        // Middle element as pivot, e.g. 0..9 gives index 4.
        Object pivot = list[(leftMark + rightMark) / 2];
        while(leftMark <= rightMark) {
            while(leftMark < lastIndex && method.compare(list[leftMark], pivot) < 0) leftMark++;
            while(rightMark > startIndex && method.compare(list[rightMark], pivot) > 0) rightMark--;
            if(leftMark <= rightMark) {
                Object swap = list[leftMark];
                list[leftMark] = list[rightMark];
                list[rightMark] = swap;
                leftMark++;
                rightMark--;
            }
        }
        if(startIndex < rightMark) sort(list, startIndex, rightMark, method);
        if(leftMark < lastIndex) sort(list, leftMark, lastIndex, method);
    }

}
