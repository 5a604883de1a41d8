/*
 * Holds start, flags and end as public ints; the constructor sets flags to 1 whatever its flags
 * and old arguments are.
 */
package com.velvalix.shared.ui2;

final class IntTriple {

    public int start;
    public int flags;
    public int end;

    public IntTriple(int start, int flags, int end, boolean old) {
        this.start = start;
        this.flags = 1;
        this.end = end;
    }
}
