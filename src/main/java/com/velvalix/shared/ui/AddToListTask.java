/*
 * When run, wraps the stored TimeSlice in a new IconLabel and appends it to the target list passed
 * to the constructor.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.model.TimeSlice;

import java.util.List;

public final class AddToListTask implements Runnable {

  private TimeSlice item;
  private List target;

  public AddToListTask(TimeSliceTool tool, TimeSlice item, List target) {
    this.item = item;
    this.target = target;
  }

  public final void run() {
    target.add(new IconLabel(item));
  }
}
