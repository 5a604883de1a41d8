/*
 * Holds copied group ids, optional secondary ids, a sort mode and an expanded flag, and builds
 * child entries from the project's data source on each call. When exactly one id names a group of
 * type 2, that group's own ids are paired with its raw data bytes. Otherwise every id of the data
 * source is listed with byte 0. The result is never null: an absent id list gives an empty array.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;

/**
 * @class ComponentHolder
 *
 * Context made of a fixed set of group ids, with an optional
 * secondary set of ids.
 */
public final class ComponentHolder extends ChildProvider
  {
  /** ids of bundle members */
  private int[] ids = null;
  private int mode = -1;
  private boolean expanded = false;
  /** secondary set of ids */
  private int[] secondaryIds = null;

  public ComponentHolder(int[] nodeIs, int listType, boolean isExpanded)
    {
    // Only this constructor leaves secondaryIds null.
    super(0, true);
    Asserts.assertCondition(nodeIs != null);
    ids = new int[nodeIs.length];
    System.arraycopy(nodeIs, 0, ids, 0, nodeIs.length);
    mode = listType;
    expanded = isExpanded;
    }

  public ComponentHolder(int[] idss, int[] nodeIs,
    int listType, boolean isExpanded)
    {
    super(0, true);
    Asserts.assertCondition(idss != null);
    ids = new int[idss.length];
    System.arraycopy(idss, 0, ids, 0, idss.length);
    // Only idss is asserted; a null nodeIs throws here instead.
    secondaryIds = new int[nodeIs.length];
    System.arraycopy(nodeIs, 0, secondaryIds, 0, nodeIs.length);
    mode = listType;
    expanded = isExpanded;
    }

  public final int[] getIds()
    {
    return ids;
    }

  public final int[] getSecondaryIds()
    {
    return secondaryIds;
    }

  public final int getSortMode()
    {
    return mode;
    }

  public final boolean isExpanded()
    {
    return expanded;
    }

  /**
   * a single group of type 2 yields its own ids and data bytes,
   * otherwise all ids of the document store are returned.
   */
  @Override
  public final ChildEntry[] getChildren()
    {
    GroupCollection nodes = MainFrame.getProject().getDataSource();
    ChildEntry[] groups = null;
    // An empty ids array fails the length test and falls through to the whole-store branch, as do
    // two or more ids.
    if(ids.length == 1 &&
      nodes.getItem(ids[0]).getGroupType() == 2)
      {
      DocGroup currentNode = nodes.getItem(ids[0]);
      int[] docIds = currentNode.getIds();
      byte[] queryData = currentNode.getRawData();
      // Ids and data bytes are matched by position, so both arrays must be the same length. For
      // example, ids {7, 9} with data {3, 1} give entries (7, 3, 0) and (9, 1, 0).
      Asserts.assertCondition(docIds.length == queryData.length);
      groups = new ChildEntry[docIds.length];
      for(int i2 = 0; i2 < docIds.length; i2++)
        {
        groups[i2] = new ChildEntry(docIds[i2], queryData[i2], 0);
        }
      }
    else
      {
      int[] docIds = MainFrame.getProject().getDataSource().getIds();
      if(docIds != null)
        {
        groups = new ChildEntry[docIds.length];
        for(int i3 = 0; i3 < docIds.length; i3++)
          {
          groups[i3] = new ChildEntry(docIds[i3], (byte)0, 0);
          }
        }
      }
    // Covers a data source whose getIds returns null.
    if(groups == null)
      {
      groups = new ChildEntry[0];
      }
    return groups;
    }
  }
