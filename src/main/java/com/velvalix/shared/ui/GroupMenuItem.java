package com.velvalix.shared.ui;

import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class associates a DocGroup with a menu item.
 */
final class GroupMenuItem extends JCheckBoxMenuItem
    implements RowUpdateListener, ItemListener {

  DocGroup group;
  String label;
  boolean published = false;
  static ImageIcon publishedIcon = null;
  static ImageIcon unpublishedIcon = null;

  public GroupMenuItem(DocGroup group) {
    this.group = group;
    // Icons are loaded once and shared by all items.
    if (publishedIcon == null) {
      publishedIcon = new ImageIcon(getClass().getResource
          ("/com/velvalix/shared/resources/published_small.gif"));
      unpublishedIcon = new ImageIcon(getClass().getResource
          ("/com/velvalix/shared/resources/unpublished_small.gif"));
    }
    if (group.observeIfMissing(32, this)) {
      // Names longer than 20 characters are cut to 17 plus "...". A 25-character name shows as 20
      // characters; a name of exactly 20 is kept whole.
      setText(group.getName().length() > 20 ? group.getName().substring(0, 17) +
          "..." : group.getName());
    }
    else {
      group.requestFields(32);
    }
    if (group.observeIfMissing(4096, this)) {
      published = group.isPublished();
      if (published) {
        setIcon(publishedIcon);
      }
      else {
        setIcon(unpublishedIcon);
      }
    }
    else {
      group.requestFields(4096);
    }
    setHorizontalTextPosition(SwingConstants.RIGHT);
    // 36896 is 32768 + 4096 + 32, the three events handled in update.
    group.addObserver(this, 36896);
    // Set before the listener is added, so the initial state runs no command.
    setState(group.isActive());
    addItemListener(this);
  }

  /**
   * Returns the group associated with this class.
   */
  public final DocGroup getGroup() {
    return group;
  }

  /**
   * Returns a string representation of the group used to distinguish it
   * from others.
   */
  @Override
  public final String toString() {
    return group.toString();
  }

  /**
   * Notifies this object that the group has been selected or unselected.
   *
   * @param event Contains whether the group should now be selected or unselected.
   */
  public final void itemStateChanged(ItemEvent event) {
    // A command runs only when the new state differs from the group's, so updates that only mirror
    // the group do not loop back.
    if (event.getStateChange() == ItemEvent.SELECTED && ! group.isActive()) {
      MainFrame.runCommand(new GroupSelectCommand(group, true));
    }
    else if (event.getStateChange() == ItemEvent.DESELECTED && group.isActive()) {
      MainFrame.runCommand(new GroupSelectCommand(group, false));
    }
  }

  /**
   * Notifies this object that something in the group has changed, like whether
   * it is active or published, or its name.
   * The button reflects those changes.
   *
   * @param event The code which indicates what changed.
   */
  public final void update(int event, Object source) {
    SelectedStateUpdater updater;
    IconUpdater iconUpdater;
    TextUpdater textUpdater;
    // Fields are computed here, but the Swing changes are queued onto the event thread.
    if (event == 32768) {
      SwingUtilities.invokeLater(updater = new SelectedStateUpdater(this));
    }
    else if (event == 32) {
      label = group.getName().length() > 20 ? group.getName().substring(0, 17) +
          "..." : group.getName();
      SwingUtilities.invokeLater(textUpdater = new TextUpdater(this));
    }
    else if (event == 4096) {
      published = group.isPublished();
      SwingUtilities.invokeLater(iconUpdater = new IconUpdater(this));
    }
  }
}
