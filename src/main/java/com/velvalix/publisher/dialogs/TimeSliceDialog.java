package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.GroupDataItem;
import com.velvalix.publisher.command.TimeSliceGroupCommand;
import com.velvalix.shared.command.TimeSliceTask;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.ProgressDialog;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.SortableTable;
import com.velvalix.shared.ui2.WrappedLabel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the time slices of the open map. A click on a row selects that slice (or clears the
 * selection), and the buttons create, edit, remove or remove all slices, or make a group of the
 * selected slice's documents. The selected slice is the flagged one.
 */
public final class TimeSliceDialog extends BaseDialog implements RowUpdateListener, ActionListener,
		ListSelectionListener {

	/**
	 * Kept in the same order as the table items, because valueChanged indexes it by model row.
	 */
	Vector slices;

	SortableTable table = null;

	JScrollPane scrollPane = null;

	JLabel statusLabel = null;

	TimeSliceCollection sliceSet = null;

	/** Progress of a create or save; built on first use and reused */
	ProgressDialog detailDialog = null;

	private JButton newButton = null;

	JButton editButton = null;

	JButton removeButton = null;

	JButton removeAllButton = null;

	JButton newGroupButton = null;

	public TimeSliceDialog(MainFrame view) {
		super(view);

		setTitle(Messages.getMessages().getString("Time_Slices"));

		slices = new Vector();

		SizeRegistry grid = new SizeRegistry();
		getContentPane().setLayout(grid);

		JLabel sliceLabel = new JLabel(Messages.getMessages().getString("TimeSlices"));
		Font f = sliceLabel.getFont();
		sliceLabel.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		getContentPane().add(sliceLabel, null);

		// The table must exist before the scroll pane that wraps it.
		table = new SortableTable();
		table.addSelectionListener(this);
		table.setIntercellSpacing(new Dimension(0, 0));
		scrollPane = new FillingScrollPane(this, table, 20, 31, table);
		scrollPane.setBackground(table.getBackground());

		getContentPane().add(scrollPane, new RelativeConstraint(sliceLabel, 6, 0, 101));
		grid.setStretch(scrollPane, 3);

		newButton = new JButton(Messages.getMessages().getString("New..."));
		newButton.addActionListener(this);
		newButton.setActionCommand("NEW");
		newButton.setMnemonic('N');
		getContentPane().add(newButton, new RelativeConstraint(scrollPane, 6, 0, 101));

		// Edit, Remove and New Group need a selected slice; SelectionRefresher enables them.
		editButton = new JButton(Messages.getMessages().getString("Edit..."));
		editButton.addActionListener(this);
		editButton.setActionCommand("EDIT");
		editButton.setMnemonic('E');
		editButton.setEnabled(false);
		getContentPane().add(editButton, new RelativeConstraint(newButton, 3, 7, 102));

		removeButton = new JButton(Messages.getMessages().getString("Remove"));
		removeButton.addActionListener(this);
		removeButton.setActionCommand("REMOVE");
		removeButton.setMnemonic('R');
		removeButton.setEnabled(false);
		getContentPane().add(removeButton, new RelativeConstraint(editButton, 3, 7, 102));

		// Enabled by the ItemCountEnable tasks while the list holds slices.
		removeAllButton = new JButton(Messages.getMessages().getString("Remove_All"));
		removeAllButton.addActionListener(this);
		removeAllButton.setActionCommand("REMOVE_ALL");
		removeAllButton.setMnemonic('A');
		removeAllButton.setEnabled(false);
		getContentPane().add(removeAllButton, new RelativeConstraint(removeButton, 3, 7, 102));

		newGroupButton = new JButton(Messages.getMessages().getString("New_Group"));
		newGroupButton.addActionListener(this);
		newGroupButton.setActionCommand("NEW_GROUP");
		newGroupButton.setMnemonic('G');
		newGroupButton.setEnabled(false);
		getContentPane().add(newGroupButton, new RelativeConstraint(removeAllButton, 3, 7, 102));

		JSeparator hr = new JSeparator();
		getContentPane().add(hr, new RelativeConstraint(newButton, 6, 0, 101));
		grid.setStretch(hr, 1);

		statusLabel = new JLabel(Messages.getMessages().getString("No_TimeSlices_selected."));
		getContentPane().add(statusLabel, new RelativeConstraint(hr, 5, 1, 101));
		grid.setStretch(statusLabel, 1);

		pack();

		// Set after pack, so it replaces the packed size; restoreBounds is called afterwards.
		setSize(500, 300);
		addComponentListener(new ToolPositionSaver(this));
		restoreBounds("TIME_SLICE_TOOL_POS");
	}

	/**
	 * Fills the table with the slices of the visualization and registers for additions, removals,
	 * clearing and selection results while the map is open.
	 */
	public final void loadSlices(Visualization viz) {
		// The list and the table are cleared together so their indexes stay aligned.
		slices.removeAllElements();
		table.clearItems();

		sliceSet = viz.getTiles();
		for (Enumeration e = sliceSet.getElements(); e.hasMoreElements();) {
			TimeSlice slice = (TimeSlice) e.nextElement();
			slices.addElement(slice);
			table.addItem(slice);
		}
		SwingUtilities.invokeLater(new ItemCountEnableJob(this));

		if (viz.isMapOpen()) {
			sliceSet.addObserver(this, 1880096768);
		}
	}

	/**
	 * A slice may be saved only with a start before its end. Otherwise the user is told and false
	 * is returned.
	 */
	final boolean validateSlice(TimeSlice slice) {
		if (slice != null && slice.hasData(12) && slice.getStartTime().after(slice.getEndTime())) {
			JOptionPane.showMessageDialog(this,
					Messages.getMessages().getString("The_start_date_must_be_before_the_end_date."),
					Messages.getMessages().getString("TimeSlice_Properties"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/** Saves the dialog's bounds under the given preference key */
	final void savePosition(String key) {
		saveBounds(key);
	}

	/**
	 * Points the progress dialog at the tracker of a create or save. The caller shows it.
	 */
	final void showDetailDialog(ProgressItem tracker, String title, String message) {
		if (detailDialog == null) {
			detailDialog = new ProgressDialog(MainFrame.getInstance(), tracker, title, message);
		}
		else {
			detailDialog.setItem(tracker);
			detailDialog.setTitle(title);
			detailDialog.setMessage(message);
		}
	}

	/** Returns the flagged slice, or null when no slice is selected */
	private TimeSlice getSelectedSlice() {
		for (int i = 0; i < slices.size(); i++) {
			TimeSlice slice = (TimeSlice) slices.elementAt(i);
			if (slice.isFlagged()) {
				return slice;
			}
		}
		return null;
	}

	/*
	 * RowUpdateListener API
	 */
	public final void update(int interest, Object item) {
		if (interest == 268435456) {
			TimeSlice slice = (TimeSlice) item;
			slices.addElement(slice);
			table.addItem(slice);
			SwingUtilities.invokeLater(new ItemCountEnableJob(this));
		}
		else if (interest == 536870912) {
			slices.removeElement(item);
			table.removeItem((TimeSlice) item);
			SwingUtilities.invokeLater(new ItemCountEnableRunnable(this));
		}
		else if (interest == 1073741824) {
			slices.removeAllElements();
			table.clearItems();
			SwingUtilities.invokeLater(new ItemCountEnableTask(this));
		}
		else if (interest == 1048576) {
			// The result of a selection or of clearing it.
			SwingUtilities.invokeLater(new SelectionRefresher(this, (TimeSlice) item));
		}
		else if (interest == 4 || interest == 8) {
			// Dates that SelectionRefresher waited for.
			TimeSlice slice = (TimeSlice) item;
			if (slice.hasData(12)) {
				slice.removeObserver(this, 12);
				if (slice.isFlagged()) {
					SwingUtilities.invokeLater(new TimeSliceLabelUpdater(this, slice));
				}
			}
		}
		else {
			Asserts.assertWithMessage(false, "TimeSliceDialog.update()::Unknown interest");
		}
	}

	/*
	 * ListSelectionListener API
	 */
	public final void valueChanged(ListSelectionEvent e) {
		table.repaint();
		if (e.getSource() == table) {
			// The table reports the new state of the row in the adjusting flag: a row turned on
			// selects its slice, a row turned off clears the selection.
			TimeSlice target = (TimeSlice) slices.elementAt(e.getFirstIndex());
			MainFrame.runCommand(new TimeSliceTask(e.getValueIsAdjusting() ? target : null));
		}
	}

	/*
	 * ActionListener API
	 */
	public final void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("NEW")) {
			// Every field the properties dialog asks for is set, so nothing is requested for the
			// slice that has no id yet. The range starts as the whole map.
			Visualization viz = MainFrame.getProject();
			TimeSlice slice = new TimeSlice(-1, null);
			slice.setLabel(Messages.getMessages().getString("TimeSlice"));
			slice.setStartTime(viz.getCreatedDate());
			slice.setEndTime(viz.getModifiedDate());
			slice.setPublished(false);
			slice.setModDate(new Date());
			slice.setCreateDate(new Date());
			slice.clearLoaded(0);

			TimeSliceDialog2 d2 = new TimeSliceDialog2(MainFrame.getInstance(), slice);
			d2.addOkListener(new CreateTimeSliceAction(this, d2));
			d2.addCancelListener(new DisposeActionListener(this, d2));
			d2.setVisible(true);
		}
		else if (evt.getActionCommand().equals("EDIT")) {
			TimeSlice slice = getSelectedSlice();
			if (slice != null) {
				TimeSliceDialog2 d2 = new TimeSliceDialog2(MainFrame.getInstance(), slice);
				d2.addOkListener(new SaveTimeSliceAction(this, d2));
				d2.addCancelListener(new CloseDialogAction(this, d2));
				d2.setVisible(true);
			}
		}
		else if (evt.getActionCommand().equals("REMOVE")) {
			TimeSlice slice = getSelectedSlice();
			if (slice != null && confirmRemoval(slice.getLabel())) {
				MainFrame.runCommand(new TimeSliceGroupCommand(slice));
			}
		}
		else if (evt.getActionCommand().equals("REMOVE_ALL")) {
			TimeSlice[] all = new TimeSlice[slices.size()];
			slices.copyInto(all);
			String names = "";
			for (int i = 0; i < all.length; i++) {
				names += all[i].getLabel() + ", ";
			}
			// Drops the trailing ", ".
			names = names.substring(0, Math.max(0, names.length() - 2));
			if (all.length > 0 && confirmRemoval(names)) {
				MainFrame.runCommand(new TimeSliceGroupCommand(all));
			}
		}
		else if (evt.getActionCommand().equals("NEW_GROUP")) {
			// A selection group holding the documents of the selected slice, named after it.
			TimeSlice slice = getSelectedSlice();
			if (slice != null) {
				int[] ids = slice.getDocIds();
				DocGroup dg = new DocGroup(-1, null);
				dg.setEndTime(new Date());
				dg.setGroupType((byte) 1);
				dg.setIds(ids);
				dg.setNumDocs(ids.length);
				dg.setName(slice.getLabel());
				dg.setPublished(false);
				dg.setStartTime(new Date());
				MainFrame.runCommand(new GroupDataItem(dg, true));
			}
		}
	}

	/** Asks before slices are removed for good; true means Yes */
	private boolean confirmRemoval(String names) {
		Object confirmText[] = { Messages.getMessages().getString(
				"Are_you_sure_you_want_to_permanently_remove_timeslices"), " ",
				new WrappedLabel(names, 300) };
		int result = JOptionPane.showConfirmDialog(this, confirmText,
				Messages.getMessages().getString("TimeSlice_Deletion"), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		repaint();
		return result == JOptionPane.YES_OPTION;
	}
}
