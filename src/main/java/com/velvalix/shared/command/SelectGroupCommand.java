package com.velvalix.shared.command;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

/**
 * SelectGroupCommand selects a group, or the last of several groups after deactivating the others.
 */
public final class SelectGroupCommand extends RemoveDataItemCommand {
  private DocGroup group = null;
  private DocGroup[] groups = null;

  /**
   * Constructs SelectGroupCommand
   *
   * @param ag       DocGroup
   */
  public SelectGroupCommand(DocGroup ag) {
    super(ag, MainFrame.getProject().getDataSource());

    group = ag;
  }

  /**
   * Constrcuts SelectGroupCommand
   *
   * @param ags      DocGroup[]
   */
  public SelectGroupCommand(DocGroup ags[]) {
    super(ags, MainFrame.getProject().getDataSource());

    groups = ags;
  }

  /**
   * Starts selection.
   */
  @Override
  public final void execute() {
    // Every group except the last is deactivated, and the last one becomes the group that is
    // selected. An empty array throws ArrayIndexOutOfBoundsException.
    if (null != groups) {
      for (int i = 0; i < (groups.length - 1); i++) {
        groups[i].setActive(false);
      }

      group = groups[groups.length - 1];
    }

    // The group is selected as a nested, non-persistent step on a 0.2 share of the tracker before
    // the superclass work runs.
    GroupSelectCommand gsc = new GroupSelectCommand(group, false);
    gsc.setPersistent(false);
    gsc.tracker = tracker.createChild(0.2);
    gsc.execute();

    super.execute();
  }

  /**
   * Description of item selected.
   *
   * @return item description
   */
  @Override
  public final String describeItem() {
    return "Group";
  }
}
