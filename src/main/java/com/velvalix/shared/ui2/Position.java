/*
 * Holds a child count set by the constructor plus min and max, which start at zero for callers to
 * fill in; all three fields are public and mutable.
 */
package com.velvalix.shared.ui2;

public final class Position
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      public int count=0, min, max;


  //----------------------------------------------------------------------------
  // Initialization.
  //----------------------------------------------------------------------------

    public Position(int childCount)
    {
      this.count = childCount;
    }

}
