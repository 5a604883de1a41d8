package com.velvalix.shared.ui;

import com.velvalix.shared.model.DocGroup;

import java.util.List;

/**
 * Files a group into one of the group tool's lists as a new menu item at the end, the most
 * recent place.
 */
final class ListAdder implements Runnable {

  private DocGroup group;
  private List target;

  ListAdder(GroupTool tool, DocGroup group, List target) {
    this.group = group;
    this.target = target;
  }

  public final void run() {
    target.add(new GroupMenuItem(group));
  }
}
