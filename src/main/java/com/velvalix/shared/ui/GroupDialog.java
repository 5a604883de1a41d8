/*
 * Tool dialog that lists the groups of a visualization's group collection in a selectable table
 * and lets the user set how highlighted groups combine. loadGroups fills the groups vector and the
 * table together from the collection and passes the group ids back to it. While the map is open,
 * loadGroups also registers the dialog as an observer, and update then keeps both lists in step as
 * notifications arrive. Table selections, the two buttons, the mode combo and the color check box
 * become commands run through MainFrame. inheritKeyBindings recounts groups to enable the buttons.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.ChangeGroupCombinationModeCommand;
import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.command.SelectGroupCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.TopicIndexGroup;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.ComboBox;
import com.velvalix.shared.ui2.HighlightListCellRenderer;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SelectableTable;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.SwingHelper;
import com.velvalix.shared.ui2.WrappedLabel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupDialog extends BaseDialog implements RowUpdateListener, ActionListener,
        ListSelectionListener {

    /**
     * Groups in the order they were added. Every add, remove and clear in this class changes this
     * vector and the table together, and valueChanged looks groups up here by the event's row
     * index.
     */
    protected Vector groups;

    protected SelectableTable table = null;

    protected JScrollPane scrollPane = null;

    protected ComboBox modeCombo = null;

    protected JCheckBox colorCheckBox = null;

    protected JButton removeButton = null;

    protected JButton unselectButton = null;

    protected JLabel statusLabel = null;

    /**
     * Taken from the visualization in loadGroups and null until then. The MODE branch of
     * actionPerformed reads it, so loadGroups must run before the combo or the check box is used.
     */
    protected GroupCollection groupSet = null;

    /**
     * Active, unpublished groups of type 1 or 2 whose 4096 field was loaded at the last recount. A
     * value above zero enables Remove.
     */
    protected int plainCount = 0;

    /**
     * Active, loaded, published groups of type 1 or 2.
     */
    protected int specialCount = 0;

    protected int enabledCount = 0;

    public GroupDialog(MainFrame view) {
        super(view);

        setTitle(Messages.getMessages().getString("Group_Tool"));

        groups = new Vector();

        SizeRegistry grid = new SizeRegistry();
        // Each component below is placed with a RelativeConstraint anchored on a component created
        // earlier, so the order in which they are built matters.
        getContentPane().setLayout(grid);

        JLabel groupLabel = new JLabel(Messages.getMessages().getString("Groups"));
        Font f = groupLabel.getFont();
        groupLabel.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        getContentPane().add(groupLabel, null);

        table = createTable();
        scrollPane = new ScrollPaneFill(this, table, 20, 31, table);
        scrollPane.setBackground(table.getBackground());

        getContentPane().add(scrollPane, new RelativeConstraint(groupLabel, 6, 0, 101));
        grid.setStretch(scrollPane, 3);

        //  Create the combination mode combo box.
        ImageIcon modes[] = new ImageIcon[4];
        // The array position is the combination mode number. actionPerformed compares the combo's
        // selected index with the collection's mode and sends it, so index 0 must stay Single, 1
        // Intersection, 2 Union and 3 Difference.
        modes[0] = new ImageIcon(Application.getApplication().getClass().getResource(
                "/com/velvalix/shared/resources/group_single.gif"), Messages.getMessages().getString(
                "Single"));
        modes[1] = new ImageIcon(Application.getApplication().getClass().getResource(
                "/com/velvalix/shared/resources/group_intersection.gif"), Messages
                .getMessages().getString("Intersection"));
        modes[2] = new ImageIcon(Application.getApplication().getClass().getResource(
                "/com/velvalix/shared/resources/group_union.gif"), Messages.getMessages().getString(
                "Union"));
        modes[3] = new ImageIcon(Application.getApplication().getClass().getResource(
                "/com/velvalix/shared/resources/group_difference.gif"), Messages.getMessages()
                .getString("Difference"));

        modeCombo = new ComboBox(modes);
        modeCombo.setToolTipText(Messages.getMessages().getString(
                "Set_combination_mode_for_highlighted_groups"));
        // The initial index is set before the listener is attached, so it runs no actionPerformed.
        // The MODE branch there would otherwise read groupSet while it is still null.
        modeCombo.setSelectedIndex(0);
        modeCombo.addActionListener(this);
        // The combo and the color check box share the MODE command, so a change to either goes
        // through the same comparison in actionPerformed.
        modeCombo.setActionCommand("MODE");
        modeCombo.setRenderer(new HighlightListCellRenderer());
        modeCombo.setEditable(false);

        getContentPane().add(modeCombo, new RelativeConstraint(scrollPane, 2, 4, 100));

        JLabel mode = new JLabel(Messages.getMessages().getString("Combine_Mode:_"));
        getContentPane().add(mode, new RelativeConstraint(modeCombo, 7, 3, 103));

        colorCheckBox = new JCheckBox(Messages.getMessages().getString("Color_Groups"), false);
        // Enabled by actionPerformed only while mode 1 or 2 is selected.
        colorCheckBox.setEnabled(false);
        colorCheckBox.addActionListener(this);
        colorCheckBox.setActionCommand("MODE");
        colorCheckBox
                .setToolTipText(Messages
                        .getMessages()
                        .getString(
                                "Color_documents_within_groups_combined_in_union_or_intersection_modes"));
        getContentPane().add(colorCheckBox, new RelativeConstraint(mode, 7, 3, 103));

        //  Command buttons.
        createButtons();
        layoutStatus();
        pack();

        setSize(500, 300);
        addComponentListener(new ToolPositionListener(this));
        restoreBounds("GROUP_TOOL_POS");
    }

    /**
     * The constructor calls this before scrollPane, the buttons and the combo exist, so an
     * override must not rely on them.
     */
    protected SelectableTable createTable() {
        SelectableTable table = new SelectableTable();
        table.addSelectionListener(this);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.resetColumnSelection(false);

        return table;
    }

    /**
     * The separator is anchored on removeButton, which is null until createButtons has run, so the
     * constructor calls createButtons first. The separator and the status label then share one
     * size group.
     */
    protected void layoutStatus() {
        JSeparator hr = new JSeparator();
        getContentPane().add(hr, new RelativeConstraint(removeButton, 6, 0, 101));
        ((SizeRegistry) getContentPane().getLayout()).setStretch(hr, 1);

        statusLabel = new JLabel(Messages.getMessages().getString("No_groups_selected."));
        getContentPane().add(statusLabel, new RelativeConstraint(hr, 5, 1, 101));
        ((SizeRegistry) getContentPane().getLayout()).setStretch(statusLabel, 1);

        SizeGroup hrSize = ((SizeRegistry) getContentPane().getLayout()).createGroup();
        hrSize.addComponent(hr, 1);
        hrSize.addComponent(statusLabel, 1);
    }

    public void handleGroup(DocGroup grp) {

    }

    protected void createButtons() {
        removeButton = new JButton(Messages.getMessages().getString("Remove"));
        removeButton.setToolTipText(Messages.getMessages().getString(
                "Remove_selected_groups_from_the_group_list"));
        removeButton.addActionListener(this);
        removeButton.setActionCommand("REMOVE");
        removeButton.setMnemonic('R');
        removeButton.setEnabled(false);

        getContentPane().add(removeButton, new RelativeConstraint(scrollPane, 6, 0, 101));

        unselectButton = new JButton(Messages.getMessages().getString("Unselect_All_Groups"));
        unselectButton.setToolTipText(Messages.getMessages().getString("Clear_group_highlighting"));
        unselectButton.addActionListener(this);
        unselectButton.setActionCommand("UNSELECT");
        unselectButton.setMnemonic('U');
        unselectButton.setEnabled(false);

        getContentPane().add(unselectButton, new RelativeConstraint(scrollPane, 4, 2, 101));
    }

    /**
     * Recounts the active groups and updates the buttons. Groups not yet loaded for 4096 are told
     * to load and are left out of this count; the 4096 branch of update runs the count again.
     */
    public synchronized void inheritKeyBindings() {
        DocGroup grp;

        // The counters restart at zero on each call, so the result reflects only the current
        // groups. Because the method is synchronized, two recounts, such as one from update,
        // cannot mix their counts.
        plainCount = 0;
        specialCount = 0;
        enabledCount = 0;

        for (int i = 0; i < groups.size(); i++) {
            grp = (DocGroup) groups.elementAt(i);
            if (grp.isActive()) {
                enabledCount++;
                if (grp.getGroupType() == 2
                        || grp.getGroupType() == 1) {
                    if (grp.observeIfMissing(4096, this)) {
                        if (grp.isPublished()) {
                            specialCount++;
                        } else {
                            plainCount++;
                        }
                    } else {
                        grp.requestFields(4096);
                    }
                }
            }
        }

        // Example: active groups A of type 1, unpublished and loaded, B of type 2, published and
        // loaded, and C of type 1, not yet loaded, give enabledCount 3, plainCount 1 and
        // specialCount 1. Both buttons are then enabled.
        SwingHelper.setEnabledLater(removeButton, plainCount > 0);
        // Enable the "Unselect All Groups" button only while groups are selected.
        SwingHelper.setEnabledLater(unselectButton, enabledCount > 0);
    }

    /*
     * =========================================================================
     * GroupDialog API
     * =========================================================================
     */
    public void loadGroups(Visualization viz) {
        groups.removeAllElements();
        table.clearItems();

        // Unconditionally show the current combination mode.
        groupSet = viz.getDataSource();
        int mode = groupSet.getCombinationMode();
        boolean mc = groupSet.isCombinationFlag();
        // The mode and the flag are read now, but they reach the combo and the check box through a
        // ModeSelectTask queued on the event thread.
        SwingUtilities.invokeLater(new ModeSelectTask(this, mode, mc));
        int id;

        int gsize = 0;

        //  Add the groups to the table.
        for (Enumeration e = groupSet.getElements(); e.hasMoreElements();) {
            DocGroup group = (DocGroup) e.nextElement();

            groups.addElement(group);
            table.addItem(group);

            id = group.getUid();
            if (id >= 0) {
                gsize++;
            }
        }

        //  Pass the ids of the groups that have one to the group set.
        int gindex = 0;
        int[] gids = new int[gsize];

        // The second pass walks the collection again, so it must yield the same groups as the
        // first pass for gindex to stay inside gids. Example: uids 5, -1 and 9 give gsize 2 and
        // gids {5, 9}.
        for (Enumeration e = groupSet.getElements(); e.hasMoreElements();) {
            DocGroup group = (DocGroup) e.nextElement();
            id = group.getUid();
            if (id >= 0) {
                gids[gindex++] = id;
            }
        }
        // The ids go to selectIds with 4592, the same fields value that update requests for a
        // group it adds later.
        groupSet.selectIds(gids, 4592);

        //  Register for updates while the map is open.
        if (viz.isMapOpen()) {
            groupSet.addObserver(this, 1879048216);
        }
    }

    /*
     * =========================================================================
     * RowUpdateListener API
     * =========================================================================
     */
    public void update(int interest, Object item) {

        if (interest == 268435456) {
            DocGroup group = (DocGroup) item;

            // The group's 4592 fields are requested. It is then appended to the vector and the
            // table together, so both keep the same order.
            group.requestFields(4592);

            groups.addElement(group);
            table.addItem(group);

            //  handle scrolling display area
            if (group.isActive()) {
                // toViewRow turns the item's index into the row the table shows it in. If that
                // row's top is at or below the viewport's top, scrollRectToVisible brings it in;
                // if it lies above, the view jumps so the row sits at the top. Example: with the
                // view at y 200 and the row at y 120, the view moves to y 120.
                Rectangle r = table.getCellRect(table.toViewRow(table.indexOfItem(group)), 1, true);
                if (r.y >= scrollPane.getViewport().getViewPosition().y) {
                    scrollPane.getViewport().scrollRectToVisible(r);
                } else {
                    scrollPane.getViewport().setViewPosition(new Point(r.x, r.y));
                }
            }
        } else if (interest == 536870912) {
            groups.removeElement((DocGroup) item);
            table.removeItem((DocGroup) item);
        } else if (interest == 8) {
            DocGroup group = (DocGroup) item;
            // The status text is queued through SwingHelper, while the selection reset below runs
            // on the calling thread.
            SwingHelper.setTextLater(statusLabel, Messages.getMessages().getString(
                    "Changing_group_selection..."));

            //  Update the table selection as the events are coming in.
            table.resetSelection();
            if (group.isActive()) {
                int row = table.indexOfItem(group);
                // The rectangle is worked out now, but a ScrollToRectTask scrolls to it later on
                // the event thread. An inactive group causes no scrolling.
                Rectangle r = table.getCellRect(table.toViewRow(row), 1, true);
                SwingUtilities.invokeLater(new ScrollToRectTask(this, r));

            }
        } else if (interest == 16) {
            // RefreshStatusTask is queued only while Application reports it is not ready. Once it
            // is ready, this notification does nothing.
            if (!Application.isReady()) {
                SwingUtilities.invokeLater(new RefreshStatusTask(this));
            }
        } else if (interest == 1073741824) {
            groups.removeAllElements();
            table.clearItems();
        } else if (interest == 4096) {
            ((DocGroup) item).removeObserver(this, 4096);
            inheritKeyBindings();
        } else {
            Asserts.assertWithMessage(false, "GroupDialog.update()::Unknown interest");
        }
    }

    /*
     * =========================================================================
     * ListSelectionListener API
     * =========================================================================
     */
    public void valueChanged(ListSelectionEvent e) {
        // Every selection event repaints the table, but only events from the table run a command.
        // getFirstIndex is the first row whose selection may have changed, not necessarily a
        // selected row, and it is used unchanged as an index into groups.
        table.repaint();
        if (e.getSource() == table) {
            DocGroup target = (DocGroup) groups.elementAt(e.getFirstIndex());

            MainFrame.runCommand(new GroupSelectCommand(target, e.getValueIsAdjusting()));
        }
    }

    /*
     * =========================================================================
     * ActionListener API
     * =========================================================================
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("REMOVE")) {
            // Remove stays disabled while the confirmation is shown. It is re-enabled only when
            // the user does not answer Yes; after Yes it waits for a later recount.
            removeButton.setEnabled(false);

            ArrayList selectedGroups = new ArrayList();
            String groupList = "";

            for (int i = 0; i < groups.size(); i++) {
                DocGroup grp = (DocGroup) groups.elementAt(i);
                // Only active, unpublished groups are collected, and topic index groups are skipped.
                if (grp.isActive() && !grp.isPublished()) {

                    //  Topic index groups are never removed.
                    if ((grp instanceof TopicIndexGroup))
                        continue;

                    selectedGroups.add(groups.elementAt(i));
                    groupList += grp.getName() + ", ";
                }
            }
            // Drops the trailing comma and space, so "A, B, " becomes "A, B". With no groups, the
            // end index is clamped to zero and the list stays empty.
            groupList = groupList.substring(0, Math.max(0,groupList.length() - 2));

            Object confirmText[] = { Messages.getMessages().getString(
                    "Are_you_sure_you_want_to_permanently_remove_groups"), " ",
                    new WrappedLabel(groupList, 300) };
            int result = JOptionPane.showConfirmDialog(this, confirmText, Messages.getMessages()
                    .getString("Group_Deletion"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            repaint();

            // Any answer but Yes, including closing the box, returns here without running a
            // command.
            if (result != JOptionPane.YES_OPTION) {
                removeButton.setEnabled(true);
                return;
            }

            // The collected groups are copied into an array and passed to a SelectGroupCommand
            // through MainFrame. The vector and the table are not changed here.
            DocGroup grps[] = new DocGroup[selectedGroups.size()];
            selectedGroups.toArray(grps);
            MainFrame.runCommand(new SelectGroupCommand(grps));
        } else if (evt.getActionCommand().equals("UNSELECT")) {
            MainFrame.runCommand(new GroupSelectCommand((DocGroup) null, false));
        } else if (evt.getActionCommand().equals("MODE")) {

            // Acts only when the combo index or the check box differs from the collection's stored
            // mode or flag, so a MODE event that matches both runs nothing. Example: the
            // collection is at mode 2 with the flag on and index 0 is chosen. The box is disabled
            // and column selection is turned off, yet flag true is still sent because the box
            // stays checked.
            if (groupSet.getCombinationMode() != modeCombo.getSelectedIndex()
                    || groupSet.isCombinationFlag() != colorCheckBox.isSelected()) {
                // Update the enable state of the color checkbox.
                colorCheckBox.setEnabled(modeCombo.getSelectedIndex() == 1
                        || modeCombo.getSelectedIndex() == 2);

                // Select highlighting if appropriate.
                table.setColumnSelection(colorCheckBox.isSelected() && colorCheckBox.isEnabled());

                //  Update the backend model.
                MainFrame.runCommand(new ChangeGroupCombinationModeCommand(modeCombo
                        .getSelectedIndex(), colorCheckBox.isSelected()));
            }

        } else if (evt.getActionCommand().equals("")) {
            //  An empty command needs no handling.
        } else {
            Asserts.assertWithMessage(false, "GroupDialog.actionPerformed()::Unexpected command");
        }
    }
}
