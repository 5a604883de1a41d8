/*
 * Keeps a private copy of an id list and turns ids into child entries. Primary ids win over the
 * copied ids, and secondary ids are appended after either. Each batch goes through addChildren
 * with one shared HashSet, tagged 0 or 2, and the Vector is then copied into an array.
 */
package com.velvalix.shared.model;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Context built from an explicit set of ids.
 */
public final class CombinedQueryState extends AbstractIdResult
  {
  /** ids used when no primary ids are set */
  private int[] ids;

  /**
   * Copies the array, so later changes to the caller's array do not reach this object; a null
   * argument throws at intersect.length.
   */
  public CombinedQueryState(int[] intersect)
    {
    super(4);
    ids = new int[intersect.length];
    System.arraycopy(intersect, 0, ids, 0, intersect.length);
    }

  public final int[] getIds()
    {
    return ids;
    }

  @Override
  public final ChildEntry[] getChildren()
    {
    Vector children = new Vector();
    HashSet previous = new HashSet();
    if(primaryIds != null)
      {
      addChildren(children, previous, primaryIds, 0);
      }
    else if(ids != null)
      {
      // The constructor always assigns ids, so this branch runs whenever primaryIds is null.
      addChildren(children, previous, ids, 0);
      }
    if(secondaryIds != null)
      {
      addChildren(children, previous, secondaryIds, 2);
      }
    int i = 0;
    ChildEntry[] temp = new ChildEntry[children.size()];
    Enumeration e = children.elements();
    while(e.hasMoreElements())
      {
      temp[i++] = (ChildEntry)e.nextElement();
      }
    return temp;
    }
  }
