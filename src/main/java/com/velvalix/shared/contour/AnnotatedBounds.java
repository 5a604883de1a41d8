/*
 * A Rectangle that also carries a Label2 query, stored by the constructor and returned by
 * getQuery.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.model.Label2;

import java.awt.Rectangle;

public final class AnnotatedBounds extends Rectangle {
  private Label2 query;

  public AnnotatedBounds(LabelLayer layer, Label2 query) {
    this.query = null;
    this.query = query;
  }

  public final Label2 getQuery() {
    return this.query;
  }
}
