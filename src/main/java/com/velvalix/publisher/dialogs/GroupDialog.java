/*
 * Publisher version of the group dialog. It adds buttons that create and edit groups from the
 * current document selection and that select or unselect documents by group membership. loadGroups
 * attaches the dialog to the visualization's selection tracker, whose notifications arrive in
 * update and switch the selection buttons on or off. inheritKeyBindings sets the group buttons
 * from the inherited counts and the highlighter's read-only flag. Each button carries an action
 * command string that actionPerformed matches to run a DocumentSelectionCommand or
 * SelectGroupCommand through MainFrame, or to open the single reused properties dialog.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.DocumentSelectionCommand;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.command.SelectGroupCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.TopicIndexGroup;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SelectableTable;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.SwingHelper;
import com.velvalix.shared.ui2.WrappedLabel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public final class GroupDialog
		extends com.velvalix.shared.ui.GroupDialog {

	private JButton newGroupButton;

	private JButton editGroupButton;

	private JButton selectGroupedButton;

	private JButton unselectUngroupedButton;

	private JButton unselectAllButton;

	private JButton selectAllButton;

	/**
	 * Set only in loadGroups, so update with interest 1 and the NEW and UNSELECT_UNGROUPED actions
	 * rely on loadGroups having run first.
	 */
	private SelectionTracker documentModel;

	/**
	 * Created on first use by showGroupProperties and reused for every later edit or new group.
	 */
	private GroupPropertiesDialog propertiesDialog;

	public GroupDialog(MainFrame framework) {
		super(framework);
	}

	@Override
	public final void update(int interval, Object source) {
		// Selection tracker notifications are handled here and never forwarded to the parent.
		// Interest 2 disables the selection buttons outright, interest 1 sets them from the
		// selection size, and any other value trips the assertion.
		if (source instanceof SelectionTracker) {
			if (interval == 2) {
				SwingHelper.setEnabledLater(newGroupButton, false);
				SwingHelper.setPairEnabledLater(
						unselectUngroupedButton,
						unselectAllButton, false);
			}
			else if (interval == 1) {
				if (documentModel.size() > 0) {
					SwingHelper.setPairEnabledLater(
							unselectUngroupedButton,
							unselectAllButton, true);
					// Even with documents selected, New stays disabled while the highlighter is
					// read-only.
					if (!groupSet.getConnection().getHighlighter().isReadOnly()) {
						SwingHelper.setEnabledLater(
								newGroupButton, true);
					}
				} else {
					SwingHelper.setEnabledLater(newGroupButton, false);
					SwingHelper.setPairEnabledLater(
							unselectUngroupedButton,
							unselectAllButton, false);
				}
			}
			else {
				Asserts.assertWithMessage(false,
						"PublisherGroupDialog.update:: Unknown interest");
			}
		}
		else {
			super.update(interval, source);
		}
	}

	@Override
	public final void inheritKeyBindings() {
		super.inheritKeyBindings();
		// Select Grouped is enabled exactly when the group set has members.
		if (groupSet.isEmpty()) {
			SwingHelper.setEnabledLater(selectGroupedButton, false);
		}
		else {
			SwingHelper.setEnabledLater(selectGroupedButton, true);
		}

		// In an editable highlighter, Remove needs at least one counted group and Edit needs
		// exactly one enabled group; for example, enabledCount 2 enables Remove but disables Edit.
		if (!groupSet.getConnection().getHighlighter().isReadOnly()) {
			if (specialCount != 0 || plainCount != 0) {
				SwingHelper.setEnabledLater(removeButton, true);
				if (enabledCount == 1) {
					SwingHelper.setEnabledLater(editGroupButton, true);
				}
				else {
					SwingHelper.setEnabledLater(editGroupButton, false);
				}
			}
			else {
				SwingHelper.setEnabledLater(editGroupButton, false);
				SwingHelper.setEnabledLater(removeButton, false);
			}
		}
		else {
			// When read-only, Edit is always disabled, and Remove is disabled only if special
			// groups are counted; otherwise its state is left as it was.
			if (specialCount > 0) {
				SwingHelper.setEnabledLater(removeButton, false);
			}
			SwingHelper.setEnabledLater(editGroupButton, false);
		}
	}

	@Override
	public final void loadGroups(Visualization viz) {
		super.loadGroups(viz);

		// The visualization must be a MapPublisher, or this cast throws; its second selection
		// tracker supplies the document selection watched by update.
		documentModel =
				((MapPublisher) viz).getSelection2();
		documentModel.addObserver(this, 3);

		// These three stay disabled until the tracker reports a non-empty selection with interest
		// 1.
		SwingHelper.setEnabledLater(newGroupButton, false);
		SwingHelper.setEnabledLater(unselectUngroupedButton, false);
		SwingHelper.setEnabledLater(unselectAllButton, false);
	}

	@Override
	public final void handleGroup(DocGroup group) {
		// Opening the group is deferred to the event thread instead of running inside this call.
		SwingUtilities.invokeLater(new OpenDocumentTask(this,
				group));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// EDIT
		if (e.getActionCommand().equals("EDIT_COMMAND")) {
			DocGroup active = null;
			// The first active group that is not a TopicIndexGroup is edited; if none matches,
			// null is passed on to the properties dialog.
			for (int i = 0; i < groups.size(); i++) {
				DocGroup g = (DocGroup) groups.elementAt(i);
				if (g.isActive()
						&& !(g instanceof TopicIndexGroup)) {
					active = g;
					break;
				}
			}

			GroupPropertiesDialog gpd =
					showGroupProperties(active, false);
			gpd.addOkListener(new SaveAndCloseListener(this,
					gpd));
			gpd.addCancelListener(new HideDialogListener(this,
					gpd));
			gpd.setVisible(true);
		}
		// NEW
		else if (e.getActionCommand().equals("NEW_COMMAND")) {
			// The new group has id -1, type 1 and the current document selection as its ids, with
			// a document count equal to their number; for example, three selected ids give a count
			// of 3. Start and end time are both the moment of creation.
			DocGroup dg = new DocGroup(-1, null);
			dg.setEndTime(new Date());
			dg.setGroupType((byte) 1);

			int[] ids = documentModel.getSelectedIds();
			dg.setIds(ids);
			dg.setNumDocs(ids.length);

			dg.setName("New Group");
			dg.setPublished(false);
			dg.setStartTime(new Date());

			GroupPropertiesDialog gpd =
					showGroupProperties(dg, true);
			gpd.addOkListener(new ApplyAndCloseListener(this, gpd));
			gpd.addCancelListener(new DoubleHideListener(this, gpd));
			gpd.setVisible(true);
		}
		// SELECT
		else if (e.getActionCommand().equals("SELECT_COMMAND")) {
			// Group member ids are boxed into a list; a null id array yields an empty list rather
			// than an error.
			int[] ids = groupSet.getIds();
			ArrayList idsAL = new ArrayList();

			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					idsAL.add(new Integer(ids[i]));
				}
			}

			MainFrame.runCommand(new DocumentSelectionCommand(
					idsAL, true, true));
		}
		// UNSELECT ALL COMMAND
		else if (e.getActionCommand().equals(
				"UNSELECT_ALL_DOCS_COMMAND")) {
			// Uses the same command with a null id list and both flags true, where Select Grouped
			// passes the grouped ids.
			MainFrame.runCommand(
					new DocumentSelectionCommand(null,
							true, true));
		}
		// SELECT ALL COMMAND
		else if (e.getActionCommand().equals(
				"SELECT_ALL_DOCS_COMMAND")) {

			// The glass pane shows a wait cursor while the ids are gathered and is hidden again
			// once the command has run.
			getGlassPane().setVisible(true);
			getGlassPane().setCursor(
					new Cursor(Cursor.WAIT_CURSOR));

			// The project is asked for the documents visible within a 0xFFFF by 0xFFFF rectangle
			// at the origin, with 0 and 0xFFFF as its other two arguments, and all their ids go
			// into one command.
			Rectangle r =
					new Rectangle(0, 0, 0xFFFF, 0xFFFF);
			int[] ids = MainFrame.getProject().getVisibleDocumentIds(
					r, 0, 0xFFFF).getIds();
			ArrayList id_list = new ArrayList();

			for (int i = 0; i < ids.length; i++) {
				Integer idInt = new Integer(ids[i]);
				id_list.add(idInt);
			}

			MainFrame.runCommand(new DocumentSelectionCommand(
					id_list, false, true));

			getGlassPane().setVisible(false);
			getGlassPane().setCursor(
					Cursor.getDefaultCursor());
		}
		// UNSELECT UNGROUPED
		else if (e.getActionCommand().equals(
				"UNSELECT_UNGROUPED_DOCS_COMMAND")) {
			// The map's keys act as a set of grouped ids for constant-time lookup; the
			// empty-string values are never read.
			HashMap updateIds = new HashMap();

			// remember the grouped document ids
			int[] ids = groupSet.getIds();
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					updateIds.put(new Integer(ids[i]),
							"");
				}
			}

			int[] elements = documentModel.getSelectedIds();
			ArrayList idsAL = new ArrayList();

			// collect the selected documents that are not grouped
			for (int i = 0; i < elements.length; i++) {
				Integer next = new Integer(elements[i]);
				if (!updateIds.containsKey(next)) {
					idsAL.add(next);
				}
			}

			MainFrame.runCommand(new DocumentSelectionCommand(
					idsAL, false, false));
		}
		// REMOVE
		else if (e.getActionCommand().equals("REMOVE")) {
			// Remove is disabled while the confirmation is open and re-enabled only when the user
			// does not answer Yes; after a Yes it stays disabled here.
			removeButton.setEnabled(false);
			ArrayList deletions = new ArrayList();
			String names = "";
			for (int i = 0; i < groups.size(); i++) {
				DocGroup g = (DocGroup) groups.elementAt(i);
				if (g.isActive()
						&& !(g instanceof TopicIndexGroup)) {
					deletions.add(groups.elementAt(i));
					names += g.getName() + ", ";
				}
			}

			// Cuts the trailing separator, so "A, B, " becomes "A, B"; Math.max keeps an empty
			// name string from giving a negative end index.
			names = names.substring(0, Math.max(0,
					names.length() - 2));
			System.out.println("Names: " + names);

			// display confirmation dialog saying the groups
			// will be permanently removed
			int result = JOptionPane.showConfirmDialog(this, new Object[] {
							Messages.getMessages().getString(
									"Are_you_sure_you_want_to_permanently_remove_groups"),
							" ",
							new WrappedLabel(names, 300) },
					Messages.getMessages().getString(
							"Group_Deletion"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			repaint();

			// Only a Yes answer runs SelectGroupCommand with the collected groups; closing the
			// dialog returns a different value and takes the else branch.
			if (result == JOptionPane.YES_OPTION) {
				DocGroup[] deletionArray = new DocGroup[deletions.size()];
				deletions.toArray(deletionArray);
				MainFrame.runCommand(new SelectGroupCommand(
						deletionArray));
			}
			else {
				removeButton.setEnabled(true);
			}
		}
		else {
			// Commands not matched above, such as UNSELECT from the Unselect All Groups button,
			// are handled by the parent dialog.
			super.actionPerformed(e);
		}
	}

	@Override
	protected final SelectableTable createTable() {
		// The dialog listens to its own table's selection, and zero intercell spacing removes the
		// gaps between cells.
		SelectableTable table = new SelectableTable();
		table.addSelectionListener(this);
		table.setIntercellSpacing(new Dimension(0, 0));
		return table;
	}

	protected final GroupPropertiesDialog showGroupProperties(
			DocGroup group, boolean newFlag) {
		// One properties dialog is built lazily and then reused; later calls only swap in the new
		// group, and the title follows newFlag.
		if (propertiesDialog == null) {
			propertiesDialog = new GroupPropertiesDialog(
					MainFrame.getInstance(), group);
		}
		else {
			propertiesDialog.setGroup(group);
		}

		propertiesDialog.setTitle(newFlag ?
				Messages.getMessages().getString(
						"New_Group_Properties") :
				Messages.getMessages().getString(
						"Group_Properties"));

		return propertiesDialog;
	}

	@Override
	protected final void layoutStatus() {
		JLabel l;

		// The heading reuses the default label font's name and size, in bold.
		Font f = ((l = new JLabel(Messages.getMessages().getString(
		        "Document_Selection"))).getFont());
		l.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		// Each component is placed relative to one added earlier, so the order of these adds
		// matters. This first heading hangs off removeButton, so this method relies on
		// createButtons having run first.
		getContentPane().add(l, new RelativeConstraint(removeButton,
				6, 0, 101));

		JSeparator sep = new JSeparator();
		getContentPane().add(sep, new RelativeConstraint(l, 3,
				7, 102));
		((SizeRegistry) getContentPane().getLayout()).setStretch(
				sep, 1);

		selectGroupedButton = new JButton(Messages.getMessages().getString(
		        "Select_Grouped"));
		selectGroupedButton.setToolTipText(Messages.getMessages().getString(
		        "Select_all_documents_in_the_current_combination"));
		selectGroupedButton.setEnabled(false);
		selectGroupedButton.setActionCommand("SELECT_COMMAND");
		selectGroupedButton.setMnemonic('S');
		selectGroupedButton.addActionListener(this);
		getContentPane().add(selectGroupedButton,
				new RelativeConstraint(l, 6, 0, 101));

		unselectUngroupedButton = new JButton(Messages.getMessages().getString(
		        "Unselect_Ungrouped"));
		unselectUngroupedButton.setToolTipText(Messages.getMessages().getString(
		        "Unselect_all_documents_except_grouped_in_the_current_combination"));
		unselectUngroupedButton.setActionCommand(
				"UNSELECT_UNGROUPED_DOCS_COMMAND");
		unselectUngroupedButton.setMnemonic('D');
		unselectUngroupedButton.addActionListener(this);
		unselectUngroupedButton.setEnabled(false);
		getContentPane().add(unselectUngroupedButton,
				new RelativeConstraint(selectGroupedButton, 3,
						7, 102));

		selectAllButton = new JButton(Messages.getMessages().getString(
		        "Select_All"));
		selectAllButton.setToolTipText(Messages.getMessages().getString(
		        "Select_all_documents"));
		selectAllButton.setActionCommand(
				"SELECT_ALL_DOCS_COMMAND");
		selectAllButton.setMnemonic('A');
		selectAllButton.addActionListener(this);
		selectAllButton.setEnabled(true);
		// Select All is added but hidden; it still serves as the anchor for Unselect All below.
		selectAllButton.setVisible(false);
		getContentPane().add(selectAllButton,
				new RelativeConstraint(unselectUngroupedButton, 3,
						7, 102));

		unselectAllButton = new JButton(Messages.getMessages().getString(
		        "Unselect_All"));
		unselectAllButton.setEnabled(true);
		unselectAllButton.setToolTipText(Messages.getMessages().getString(
		        "Unselect_all_documents"));
		unselectAllButton.setActionCommand(
				"UNSELECT_ALL_DOCS_COMMAND");
		unselectAllButton.setMnemonic('A');
		unselectAllButton.addActionListener(this);
		// The final setEnabled(false) wins, so Unselect All starts disabled until update enables
		// it.
		unselectAllButton.setEnabled(false);
		getContentPane().add(unselectAllButton,
				new RelativeConstraint(selectAllButton, 3,
						7, 102));

		JSeparator sep2 = new JSeparator();
		getContentPane().add(sep2, new RelativeConstraint(selectGroupedButton,
				6, 0, 101));
		((SizeRegistry) getContentPane().getLayout()).setStretch(sep2,
				1);

		statusLabel = new JLabel(Messages.getMessages().getString(
		        "No_groups_selected"));
		getContentPane().add(statusLabel,
				new RelativeConstraint(sep2, 6, 0, 101));
		((SizeRegistry) getContentPane().getLayout()).setStretch(
				statusLabel, 1);

		// A size group ties the first separator to the table's scroll pane.
		SizeGroup sg = ((SizeRegistry) getContentPane().getLayout()).createGroup();
		sg.addComponent(sep, 1);
		sg.addComponent(scrollPane, 1);
	}

	@Override
	protected final void createButtons() {
		// Remove, New, Edit and Unselect All Groups all start disabled; the first three are later
		// enabled by update and inheritKeyBindings.
		removeButton = new JButton(Messages.getMessages().getString("Remove"));
		removeButton.setToolTipText(Messages.getMessages().getString(
		        "Remove_selected_groups_from_the_group_list"));
		removeButton.addActionListener(this);
		removeButton.setActionCommand("REMOVE");
		removeButton.setEnabled(false);
		removeButton.setMnemonic('R');
		getContentPane().add(removeButton,
				new RelativeConstraint(scrollPane, 6, 0, 101));

		newGroupButton = new JButton(Messages.getMessages().getString("New..."));
		newGroupButton.setToolTipText(Messages.getMessages().getString(
		        "Create_a_new_group_based_on_document_selection"));
		newGroupButton.addActionListener(this);
		newGroupButton.setActionCommand("NEW_COMMAND");
		newGroupButton.setMnemonic('N');
		newGroupButton.setEnabled(false);
		getContentPane().add(newGroupButton, new RelativeConstraint(scrollPane,
				4, 2, 101));

		editGroupButton = new JButton(Messages.getMessages().getString("Edit..."));
		editGroupButton.setToolTipText(Messages.getMessages().getString(
		        "Edit_group_properties"));
		editGroupButton.setEnabled(false);
		editGroupButton.setMnemonic('E');
		editGroupButton.addActionListener(this);
		editGroupButton.setActionCommand("EDIT_COMMAND");
		getContentPane().add(editGroupButton, new RelativeConstraint(newGroupButton,
				7, 3, 103));

		unselectButton = new JButton(Messages.getMessages().getString(
		        "Unselect_All_Groups"));
		unselectButton.setToolTipText(Messages.getMessages().getString(
		        "Clear_group_highlighting"));
		unselectButton.addActionListener(this);
		unselectButton.setActionCommand("UNSELECT");
		unselectButton.setMnemonic('U');
		unselectButton.setEnabled(false);
		getContentPane().add(unselectButton, new RelativeConstraint(editGroupButton,
				7, 3, 103));
	}
}
