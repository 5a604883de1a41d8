/*
 * Stores a float in an ObservableValue as a boxed Float and reads it back, giving -1 when no value
 * is set.
 */
package com.velvalix.shared.model;

public final class FloatProperty extends ObservableValue {

  public final synchronized void setValue(float v) {
    setValue(new Float(v));
  }

  private synchronized float readValue() {
    Object value = getValue();
    if (value == null) {
      return -1;
    } else {
      return (Float) value;
    }
  }

  public final synchronized float getValue2() {
    return readValue();
  }
}
