/*
 * Mirrors the data source's document groups in a toolbar popup, with recent selected groups at the
 * top and published and search submenus below, kept in three synchronized lists of GroupMenuItem.
 * Observer events reach update, which edits those lists or sets dirty flags and queues list and
 * menu work with SwingUtilities.invokeLater, so the work runs on the event thread in the order it
 * was posted. refresh turns the dirty flags into queued rebuilds, and refreshMenus and
 * updateHeader redraw from the lists. install must run before attach, refresh or uninstall, since
 * it sets selection and creates the toolbar check box and button those methods use.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.settings.DocumentSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.LedButtonPanel;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * As a Tool it is installed, then enabled by attach and disabled by activate; as a
 * RowUpdateListener it receives group, collection and settings events; as an ActionListener it
 * handles the popup, toolbar and menu commands.
 */
public class GroupTool implements Tool, RowUpdateListener,
    java.awt.event.ActionListener {

  /**
   * Loaded with getClass().getResource in install, so the path must name a resource reachable from
   * this class.
   */
  private static final String ICON_PATH = (Application.getResourcePath() + "grouptool.gif");

  /**
   * Created by createWindow during construction; install, attach, activate and setActive all
   * assume it is non-null.
   */
  protected GroupDialog dialog = null;
  private JPopupMenu popupMenu = null;
  private LedButtonPanel toolbarPanel = null;
  /**
   * All three lists hold GroupMenuItem entries, and refreshMenus treats the tail of each list as
   * the newest entries; they are synchronized because observer callbacks and queued event-thread
   * tasks both touch them.
   */
  private List selectedGroups = null;
  private List publishedGroups = null;
  private List searchGroups = null;
  protected JMenu searchMenu = null;
  protected JMenu publishedMenu = null;
  private JMenuItem unselectAllItem = null;
  private JMenuItem groupToolItem = null;
  protected JCheckBoxMenuItem toolbarCheckBox = null;
  protected FlatToggleButton toolbarButton = null;

  private MainFrame framework = null;
  /**
   * Set in install from the project's data source and null before that.
   */
  private GroupCollection selection = null;
  /**
   * Set whenever the menus need rebuilding and cleared only by refreshMenus.
   */
  private boolean menuDirty = false;
  /**
   * Set whenever the header needs redrawing and cleared only by updateHeader.
   */
  private boolean headerDirty = false;
  /**
   * Stays -1 until refresh computes the first count from the selected ids; it appears in the label
   * tips.
   */
  private int displayedCount = -1;
  private String modeName = Messages.getMessages().getString("single");
  /**
   * Starts true so that the first refresh with a map open computes displayedCount and modeName.
   */
  private boolean modeDirty = true;

  /**
   * Creates a new tool.
   */
  public GroupTool(MainFrame frame) {
    JButton button;
    framework = frame;
    toolbarPanel = new LedButtonPanel(Messages.getMessages().getString("Grouped_Results"));
    toolbarPanel.setArrowTip(Messages.getMessages().getString("Click_to_see_the_most_recently_selected_groups."));
    button = toolbarPanel.getLabelButton();
    button.addActionListener(this);
    button.setActionCommand("OPEN_GROUP_DIALOG");
    button = toolbarPanel.getLedButton();
    button.addActionListener(this);
    button.setActionCommand("UNSELECT_ALL");
    // The seven entries added below (three separators, two submenus and two items) are the fixed
    // tail that refreshMenus keeps, so changing how many there are means changing the 7 there.
    popupMenu = toolbarPanel.getPopupMenu();
    popupMenu.addPopupMenuListener(new PopupCloseListener(this));
    popupMenu.addSeparator();
    searchMenu = new JMenu(Messages.getMessages().getString("Search_Groups"));
    popupMenu.add(searchMenu);
    publishedMenu = new JMenu(Messages.getMessages().getString("Published_Groups"));
    popupMenu.add(publishedMenu);
    popupMenu.addSeparator();
    unselectAllItem = new JMenuItem(Messages.getMessages().getString("Unselect_All_Groups"));
    unselectAllItem.addActionListener(this);
    unselectAllItem.setActionCommand("UNSELECT_ALL");
    popupMenu.add(unselectAllItem);
    popupMenu.addSeparator();
    groupToolItem = new JMenuItem(Messages.getMessages().getString("Group_Tool..."));
    groupToolItem.addActionListener(this);
    groupToolItem.setActionCommand("OPEN_GROUP_DIALOG");
    popupMenu.add(groupToolItem);
    // Must run before anything uses dialog; the panel then stays disabled until attach enables it.
    createWindow();
    toolbarPanel.setEnabled(false);
    // The lists are created before refreshMenus, which locks and iterates them.
    selectedGroups =
        Collections.synchronizedList(new LinkedList());
    searchGroups =
        Collections.synchronizedList(new LinkedList());
    publishedGroups =
        Collections.synchronizedList(new LinkedList());
    // With empty lists this leaves both submenus disabled and sets the no-selection tips.
    refreshMenus();
  }

  /**
   * Refresh both menus after a change in group state.
   */
  final void refreshMenus() {
    int count, i, publishedCount;
    ListIterator it;
    GroupMenuItem menuItem, notPriv = null;
    // Cleared at the start, so a change flagged while the rebuild is running marks the menus dirty
    // again for the next refresh.
    menuDirty = false;
    // Drops the group items left at the front by the last rebuild and keeps the seven fixed
    // entries at the end.
    while (popupMenu.getComponentCount() > 7) {
      popupMenu.remove(count = 0);
    }
    searchMenu.removeAll();
    publishedMenu.removeAll();
    i = count = publishedCount = 0;
    synchronized (selectedGroups) {
      // Starts at most five entries from the end, so only the newest five are shown, and inserting
      // each one at index 0 puts the last list entry on top. For example, with eight entries the
      // iterator starts at index 3, and index 7 ends up first.
      for (it = selectedGroups.listIterator
          (Math.max(0, selectedGroups.size() - 5));
          it.hasNext() && i < 5; ++i) {
        menuItem = (GroupMenuItem) it.next();
        popupMenu.insert(menuItem, 0);
      }
    }
    synchronized (publishedGroups) {
      // Uses the same scheme for the last ten published groups.
      for (it = publishedGroups.listIterator
          (Math.max(0, publishedGroups.size() - 10));
          it.hasNext() && publishedCount < 10; ++publishedCount) {
        menuItem = (GroupMenuItem) it.next();
        publishedMenu.insert(menuItem, 0);
      }
    }
    synchronized (searchGroups) {
      // Takes the last ten search groups; count includes the -10 group, which is held back and
      // inserted last so that it lands on top.
      for (it = searchGroups.listIterator
          (Math.max(0, searchGroups.size() - 10));
          it.hasNext() && count < 10; ++count) {
        menuItem = (GroupMenuItem) it.next();
        // the group with id -10 is put at the top of the menu
        if (menuItem.getGroup().getUid() == -10) {
          notPriv = menuItem;
        }
        else {
          searchMenu.insert(menuItem, 0);
        }
      }
      if (notPriv != null) {
        searchMenu.insert(notPriv, 0);
      }
    }
    // A submenu with nothing in it is disabled rather than shown empty.
    searchMenu.setEnabled(count > 0);
    publishedMenu.setEnabled(publishedCount > 0);
    // The header is redrawn on every menu rebuild because both read the selected list.
    updateHeader();
  }

  /**
   * Update the toolbar labels and text.
   */
  public final void updateHeader() {
    headerDirty = false;
    int i = 0;
    String text = "";
    DocGroup group;
    GroupMenuItem menuItem;

    // Counts and names only the entries whose group currently reports isActive.
    synchronized (selectedGroups) {
      for (Iterator it = selectedGroups.iterator(); it.hasNext(); ) {
        menuItem = (GroupMenuItem) it.next();
        if ((group = menuItem.getGroup()).isActive()) {
          ++i;
          text += menuItem.getGroup().getName() + ", ";
        }
      }
    }
    if (i > 0) {
      // Removes the trailing separator, so for active groups A and B the text goes from "A, B, "
      // to "A, B".
      text = text.substring(0, text.length() - 2);
      // One group gets the single-group label; two or more get the combination label, which also
      // shows modeName.
      if (i == 1) {
        toolbarPanel.setLedTip(MessageFormat.format(
            Messages.getMessages().getString("Click_to_clear_group_names"),
            new Object[] {text}));
        toolbarPanel.setLabelTip(MessageFormat.format(
            Messages.getMessages().getString("Currently_displaying_n_docs_from_group"),
            new Object[] {new Integer(displayedCount), text}));
      }
      else {
        toolbarPanel.setLedTip(MessageFormat.format(
            Messages.getMessages().getString("Click_to_clear_group_names"),
            new Object[] {text}));
        toolbarPanel.setLabelTip(MessageFormat.format(
            Messages.getMessages().getString("Currently_displaying_n_docs_from_combination"),
            new Object[] {new Integer(displayedCount),
            modeName, text}));
      }
    }
    else {
      toolbarPanel.setLedTip(Messages.getMessages().getString("No_Groups_are_selected."));
      toolbarPanel.setLabelTip(Messages.getMessages().getString("No_Groups_are_selected."));
    }
    // Both the Unselect All item and the panel's active state follow whether any active group was
    // found.
    unselectAllItem.setEnabled(i > 0);
    toolbarPanel.setActive(i > 0);
  }

  /**
   * Installs the tool into the framework.
   */
  public final void install() {
    Enumeration e;
    // Must be set before the loop and the observer calls below, and before attach, refresh or
    // uninstall run.
    selection = MainFrame.getProject().getDataSource();
    // Groups that already exist are picked up here; later ones arrive through the 268435456 event
    // in update.
    e = selection.getElements();
    while (e.hasMoreElements()) {
      attachGroup((DocGroup) e.nextElement());
    }
    dialog.loadGroups(MainFrame.getProject());
    // These are the event codes update dispatches on. uninstall() removes every code for the
    // collection at once.
    selection.addObserver(this, 8);
    selection.addObserver(this, 268435456);
    selection.addObserver(this, 536870912);
    selection.addObserver(this, 16);
    // In update, any event from the document settings is treated as a change of the
    // show-doc-viewer preference.
    Application.getPreferenceData().getDocumentSettings().
        addObserver(this, 16);
    // Applies the current preference now, since update only reacts to later changes.
    GroupSelectCommand.setPrimaryFilter(Application.getPreferenceData().getDocumentSettings().isShowDocViewer());
    toolbarCheckBox = new JCheckBoxMenuItem(Messages.getMessages().getString("Groups"));
    toolbarCheckBox.setMnemonic('G');
    toolbarCheckBox.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
    // The check box and the button start disabled, and attach enables them.
    toolbarCheckBox.setEnabled(false);
    toolbarCheckBox.setActionCommand("TOOLBAR_PRESSED_GROUP_DIALOG");
    toolbarCheckBox.addActionListener(this);
    // uninstall removes this item with the same position and key, so the two calls must stay in
    // step.
    framework.addMenuItem(toolbarCheckBox, 2, "TOOLS_GROUPS");
    framework.addToPanel(toolbarPanel, false);
    toolbarButton = new FlatToggleButton(new ImageIcon(getClass().getResource(ICON_PATH)));
    toolbarButton.setActionCommand("TOOLBAR_PRESSED_GROUP_DIALOG");
    toolbarButton.addActionListener(this);
    toolbarButton.setEnabled(false);
    toolbarButton.setToolTipText(Messages.getMessages().getString("Groups"));
    framework.addToStatusBar(toolbarButton, 1);
    dialog.addComponentListener(new ComponentVisibilityAdapter(this));
  }

  /**
   * Uninstalls the tool from the program.
   */
  public final void uninstall() {

    framework.removeMenuItem(toolbarCheckBox, 2, "TOOLS_GROUPS");
    // Observers are removed from each group one by one because attachGroup registered on each
    // group.
    Enumeration e = selection.getElements();
    while (e.hasMoreElements()) {
      ((DocGroup) e.nextElement()).removeObserver(this);
    }
    selection.removeObserver(this);
    Application.getPreferenceData().getDocumentSettings().
        removeObserver(this, 16);
    framework.removeFromSidePanel(toolbarPanel);
    framework.removeFromStatusBar(toolbarButton);
    // Clearing the lists leaves the popup items in place until the next refreshMenus.
    selectedGroups.clear();
    publishedGroups.clear();
    searchGroups.clear();
  }

  /**
   * Shows or hides the wait cursor over the dialog.
   */
  public void setActive(boolean isActive) {
    if (isActive == true) {
      // The visible glass pane covers the dialog, so the mouse listener added in createWindow
      // receives the clicks while the wait cursor shows.
      dialog.getGlassPane().setVisible(true);
      dialog.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    else {
      dialog.getGlassPane().setVisible(false);
      dialog.getGlassPane().setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Gets a unique identifier for this tool.
   */
  public String getName() {
    return "GroupTool";
  }

  /**
   * Returns the window associated with this tool.
   */
  public final GroupDialog getWindow() {
    return dialog;
  }

  /**
   * Enables the controls and reloads the groups into the dialog.
   */
  public final synchronized void attach(MapInfo map) {
    // Turns on the controls that install and activate leave disabled, then reloads the dialog from
    // the collection's connection.
    toolbarPanel.setEnabled(true);
    toolbarCheckBox.setEnabled(true);
    toolbarButton.setEnabled(true);
    dialog.loadGroups(selection.getConnection());
  }

  /**
   * Disables the controls and hides the dialog.
   */
  public final synchronized void activate() {
    // Reverses attach; when the dialog is hidden the check box is unchecked to match, and
    // menuDirty makes the next refresh rebuild the menus.
    toolbarPanel.setEnabled(false);
    toolbarCheckBox.setEnabled(false);
    toolbarButton.setEnabled(false);
    if (dialog.isVisible() == true) {
      dialog.setVisible(false);
      toolbarCheckBox.setSelected(false);
    }
    menuDirty = true;
  }

  /**
   * Marks the menus and the header for a refresh.
   */
  public final void release() {
    // Nothing is redrawn here; the next refresh with a map open queues the rebuilds.
    headerDirty = menuDirty = true;
  }

  /**
   * Refresh the menus after a selection.
   */
  public final synchronized void refresh() {
    // With no map open the dirty flags are left set, so a later refresh still acts on them.
    if (! MainFrame.getProject().isMapOpen()) {
      return;
    }
    // menuDirty is not cleared here but by refreshMenus when the queued task runs, so calls made
    // before then may queue it again.
    if (menuDirty == true) {
      SwingUtilities.invokeLater(
          new RefreshMenuTask(this));
    }
    if (headerDirty == true) {
      SwingUtilities.invokeLater(
          new RefreshRunner(this));
    }
    // displayedCount is the number of selected ids, and a null array counts as zero.
    if (modeDirty == true) {
      int[] sites = selection.getSelectedIds();
      displayedCount = sites == null ? 0 : sites.length;
      // Mode codes 0 to 3 map to message keys; any other code keeps the previous modeName.
      switch (selection.getCombinationMode()) {
        case 0:
          modeName = Messages.getMessages().getString("single");
          break;
        case 1:
          modeName = Messages.getMessages().getString("intersection");
          break;
        case 2:
          modeName = Messages.getMessages().getString("union");
          break;
        case 3:
          modeName = Messages.getMessages().getString("difference");
          break;
        default:
          // do nothing
      }
      // Cleared before the task is queued, so an event that sets it again is seen by the next
      // refresh.
      modeDirty = false;
      SwingUtilities.invokeLater(new RefreshRunner(this));
    }
  }

  /**
   * Once an observed model changes, this method gets called to decide
   * if there are any followup actions that should take place.
   *
   * @param event The code which indicates the type of action.
   * @param model The model which changed.
   */
  public final void update(int event, Object model) {
    // Group events arrive with the DocGroup as model, the type checks pick the branch, and a model
    // of any other type fails the assertion.
    if (model instanceof DocGroup) {
      if (event == 268435456) {
        attachGroup((DocGroup) model);
      }
      else if (event == 536870912) {
        DocGroup group = (DocGroup) model;
        removeMatching(selectedGroups, group);
        removeMatching(publishedGroups, group);
        removeMatching(searchGroups, group);
        menuDirty = true;
        group.removeObserver(this);
      }
      else if (event == 4096) {
        DocGroup group = (DocGroup) model;
        GroupMenuItem item = removeMatching(publishedGroups, group);
        item = removeMatching(searchGroups, group);
        if (group.isPublished()) {
          SwingUtilities.invokeLater(new ListAdder(this,
              group, publishedGroups));
        }
        else {
          SwingUtilities.invokeLater(new ListAdder(this, group,
              searchGroups));
        }
        SwingUtilities.invokeLater(new RefreshMenuTask(this));
      }
      else if (event == 8) {
        DocGroup group = (DocGroup) model;
        if (! group.isActive()) {
          headerDirty = true;
        }
        else {
          SwingUtilities.invokeLater(new ResultCollector(this,
              group, selectedGroups));
          if (group.hasData(4096) == true) {
            if (group.isPublished()) {
              SwingUtilities.invokeLater(new ResultCollector(this,
                  group, publishedGroups));
            }
            else {
              SwingUtilities.invokeLater(new ResultCollector(this,
                  group, searchGroups));
            }
          }
          menuDirty = true;
        }
      }
    }
    else if (model instanceof GroupCollection) {
      // Only code 16 is handled for the collection, and it marks the mode and count for
      // recomputation in refresh.
      if (event == 16) {
        modeDirty = true;
      }
    }
    else if (model instanceof DocumentSettings) {
      // Registered only for code 16; reapplies the show-doc-viewer preference to
      // GroupSelectCommand.
      DocumentSettings settings = (DocumentSettings) model;
      GroupSelectCommand.setPrimaryFilter(settings.isShowDocViewer());
    }
    else {
      Asserts.assertWithMessage(false, "GroupTool.update:" + event);
    }
  }

  /**
   * Decides what a particular button pressed does, and executes those actions.
   */
  public void actionPerformed(java.awt.event.ActionEvent event) {
    if (event.getActionCommand().equals("OPEN_GROUP_DIALOG")) {
      dialog.setVisible(true);
      // This command only shows the dialog and never hides it, and both toolbar controls are set
      // to match.
      toolbarCheckBox.setState(true);
      toolbarButton.setSelected(true);
    }
    else if ((event.getActionCommand().equals("UNSELECT_ALL"))) {
      // A null group with false is how every group is unselected in one command.
      MainFrame.runCommand(new GroupSelectCommand(null, false));
    }
    else if (event.getActionCommand().equals("TOOLBAR_PRESSED_GROUP_DIALOG")) {
      // Toggles from the current visibility and keeps the status bar button and the menu check box
      // matching it.
      boolean visible = ! dialog.isVisible();
      dialog.setVisible(visible);
      toolbarButton.setSelected(visible);
      toolbarCheckBox.setState(visible);
    }
  }

  /**
   * Creates the dialog box for display to the user.  Override this method
   * if you want to create a new window display.
   */
  protected void createWindow() {
    // An override must assign dialog, since install, attach and setActive use it; it runs from the
    // constructor before the lists exist.
    dialog = new GroupDialog(MainFrame.getInstance());
    // The listener on the glass pane is what receives mouse events while setActive shows the pane.
    dialog.getGlassPane().addMouseListener(new ListMouseAdapter(this));
  }

  /**
   * Always queues a ListAdder for selectedGroups, and queues one for a publish list only when the
   * publish flag is already present; otherwise it requests that field and leaves filing to update.
   */
  private void attachGroup(DocGroup group) {
    // The observer is registered before requestLoad, so the 4096 update in update files the group
    // once it loads. Only present data is read here: this runs on the connection's reader thread,
    // which could not deliver a reply that isPublished waited for.
    group.addObserver(this, 4096);
    SwingUtilities.invokeLater(new ListAdder(this,
        group, selectedGroups));
    if (group.hasData(4096) == true) {
      if (group.isPublished()) {
        SwingUtilities.invokeLater(new ListAdder(this,
            group, publishedGroups));
      }
      else {
        SwingUtilities.invokeLater(new ListAdder(this,
            group, searchGroups));
      }
    }
    else {
      group.requestFields(4096);
    }
    // The menus are rebuilt at the next refresh, not here.
    menuDirty = true;
  }

  /**
   * Removes and returns the first entry whose group has the same uid, or null when none matches;
   * if duplicates exist, only one entry is removed.
   */
  static GroupMenuItem removeMatching(List list, DocGroup group) {
    GroupMenuItem result = null;
    ListIterator it;
    // Iterating a synchronized list needs the list's own lock held, and holding it also keeps
    // other synchronized callers out until the removal is done.
    synchronized (list) {
      for (it = list.listIterator(0); it.hasNext(); ) {
        result = (GroupMenuItem) it.next();
        if (result.getGroup().getUid() == group.getUid()) {
          it.remove();
          return result;
        }
      }
    }
    return null;
  }
}
