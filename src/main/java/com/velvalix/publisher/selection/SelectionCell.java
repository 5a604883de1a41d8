/*
 * One bucket of a clustering pass: getClusters creates it with a grid location and width, then
 * increments its document count once per document in the bucket. toString reports all three
 * fields.
 */
package com.velvalix.publisher.selection;

import java.awt.Point;

public final class SelectionCell {

  private int   width    = -1;
  private Point location = null;
  private int   docCount = -1;

  public SelectionCell(Point p_location, int p_width) {
    location = p_location;
    width = p_width;
    docCount = 0;
  }

  public void incrementDocCount() {
    docCount++;
  }

  @Override
  public String toString() {
    String v_string = "SelectionCell: ";
    v_string += "Location: " + location;
    v_string += " Width: " + width;
    v_string += " DocCount: " + docCount;
    return v_string;
  }

}
