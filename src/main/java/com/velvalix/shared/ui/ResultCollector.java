package com.velvalix.shared.ui;

import com.velvalix.shared.model.DocGroup;

import java.util.List;

/**
 * Moves a group's menu item to the end, the most recent place, of one of the group tool's lists.
 * A group without an item in the list is left out.
 */
final class ResultCollector implements Runnable {

  private DocGroup group;
  private List target;

  ResultCollector(GroupTool tool, DocGroup group, List target) {
    this.group = group;
    this.target = target;
  }

  public final void run() {
    GroupMenuItem item;
    if ((item = GroupTool.removeMatching(target, group)) != null) {
      target.add(item);
    }
  }
}
