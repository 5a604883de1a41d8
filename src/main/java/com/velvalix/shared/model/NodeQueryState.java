/*
 * Context for one group id, created with the value 2. Children come from primaryIds tagged 0, then
 * secondaryIds tagged 2, through a shared HashSet. nodeId plays no part, and with neither set the
 * result is an empty array.
 */
package com.velvalix.shared.model;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Context of a single group id.
 */
public final class NodeQueryState extends AbstractIdResult
  {
  /** group id */
  private int nodeId = -1;

  public NodeQueryState(int groupId)
    {
    super(2);
    nodeId = groupId;
    }

  public final int getNodeId()
    {
    return nodeId;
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
