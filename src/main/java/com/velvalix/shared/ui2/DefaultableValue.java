/*
 * A BoundedRange whose value starts as Integer.MIN_VALUE, meaning unset; getPivot returns
 * getMaximum until setValue stores any other number.
 */
package com.velvalix.shared.ui2;

abstract class DefaultableValue extends BoundedRange {

    private int value = Integer.MIN_VALUE;

    public DefaultableValue() {}

    final public void setValue(int value) {
        this.value = value;
    }

    final public int getPivot() {
        return (this.value == Integer.MIN_VALUE) ? getMaximum() : this.value;
    }

}
