package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.TimeSliceTask;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.LedButtonPanel;
import com.velvalix.shared.ui2.RowUpdateListener;

/** TimeSliceTool handles the selection and display of time slice information */
public class TimeSliceTool implements Tool, RowUpdateListener, ActionListener {
	
	protected JPopupMenu popupMenu = null;
	protected LedButtonPanel toolButton = null;
	protected List timeSlices = null;
	protected JMenuItem unselectItem = null;

	protected MainFrame app = null;
	protected TimeSliceCollection selection = null;

	protected boolean dirty = false;
	protected boolean labelDirty = false;
	private int currentSlice = -1;

	/**
	 * Order matters here: createControls builds toolButton and popupMenu, which the following
	 * lines and refreshList use, and the list must exist before refreshList iterates it.
	 */
	public TimeSliceTool(MainFrame app) {
		this.app = app;
		createControls();
		toolButton.setEnabled(false);
		timeSlices = Collections.synchronizedList(new LinkedList());
		refreshList();
	}


	protected void clearSlices() { 
		timeSlices.clear();
	}


	/** set the tokens that appear on the time slice menu */
	protected void refreshList() {
		// Cleared before the rebuild, so a change flagged while rebuilding sets it again and gets
		// another refresh.
		dirty = false;
		
		//clear out old items
		while (popupMenu.getComponentCount() > 2) {
			popupMenu.remove(0);
		}

		//add a new (limited) set of time slices
		int maxItems = 5;
		int newItems = 0;
		// Iterating a synchronizedList must hold the list's own lock.
		synchronized (timeSlices) {
			// Starts at the last five entries, e.g. 8 slices start at index 3. Inserting each at 0
			// reverses them so the newest is on top.
			ListIterator li = timeSlices.listIterator(Math.max(0, timeSlices.size() - maxItems));
			while (li.hasNext() && newItems < maxItems) {
				IconLabel l = (IconLabel)li.next();
				boolean selected = l.getItem().isFlagged();
				// put newest items at the top
				popupMenu.insert(l, 0);
				
				newItems++;
			}
		}

		//disable tool button if no time slices
		toolButton.setEnabled(timeSlices.size()>0);
		updateLabels();
	}

	/**
	 * Counts flagged slices and joins their labels with no separator; the tips show currentSlice
	 * as the document count.
	 */
	public final void updateLabels() {
		labelDirty = false;
		int numSelected = 0;
		String selectedString = "";
		synchronized (timeSlices) {
			for (Iterator it = timeSlices.iterator(); it.hasNext();) {
				IconLabel itm = (IconLabel)it.next();
				if (itm.getItem().isFlagged()) {
					numSelected++;
					selectedString += ((IconLabel)itm).getItem().getLabel();
				}
			}
		}
		if (numSelected>0) {
			toolButton.setLedTip(MessageFormat.format(Messages.getMessages().getString("Click_to_clear_timeslice"), 
																								new Object[]{(Object)selectedString}));
			toolButton.setLabelTip(MessageFormat.format(Messages.getMessages().getString("Currently_displaying_n_docs_from_timeslice"), 
																									new Object[]{(Object)new Integer(currentSlice),
																																(Object)selectedString}));
		}
		else {
			toolButton.setLedTip(Messages.getMessages().getString("No_TimeSlices_are_selected."));
			toolButton.setLabelTip(Messages.getMessages().getString("No_TimeSlices_are_selected."));
		}
		unselectItem.setEnabled(numSelected > 0);
		toolButton.setActive(numSelected > 0);
	}



	/**
	 * Existing slices are queued to the event thread before listening for adds, removes and loads,
	 * the same flag values update handles.
	 */
	public void install() {
		selection = MainFrame.getProject().getTiles();

		//add existing time slices to menu, if any
		Enumeration e = selection.getElements();
		while (e.hasMoreElements()) {
			queueAddSlice((TimeSlice)e.nextElement());
		}

		// set up update listeners to keep menu items in sync
		selection.addObserver(this, 1048576);
		selection.addObserver(this, 268435456);
		selection.addObserver(this, 536870912);
		
		app.addToPanel(toolButton, true);
	}
	
	
	public void uninstall() { 
		selection.removeObserver(this);
		app.removeFromSidePanel(toolButton); 
		// The list is replaced rather than cleared; add tasks already queued still hold the old
		// list.
		timeSlices = Collections.synchronizedList(new LinkedList());
	}
	
	public void setActive(boolean isActive) {}	


	public String getName() {
		return "TimeSliceTool";
	}


	/**
	 * Only enables the button; an empty list leaves it as it was.
	 */
	public synchronized void attach(MapInfo info) {
		if (timeSlices.size()>0)
			toolButton.setEnabled(true);
	}


	/**
	 * Sets dirty so the next refresh rebuilds the emptied menu.
	 */
	public synchronized void activate() {
		toolButton.setEnabled(false);
		clearSlices();
		dirty = true;
	}
	
	public void release() {
		dirty = true;
		labelDirty = true;
	}


	/**
	 * Nothing is scheduled without an open map; the dirty flags stay set, so the work waits for a
	 * later call.
	 */
	public synchronized void refresh() {
		if (MainFrame.getProject().isMapOpen()) {
			if (dirty ) SwingUtilities.invokeLater(new ViewRefreshRunnable(this));
			if (labelDirty) SwingUtilities.invokeLater(new ViewRepaintRunnable(this));
		}
	}



	/** update method handles additions and removals from time slice list, and listener queing */
	public synchronized void update(int flags, Object value) {
		if (!(value instanceof TimeSlice)) {
			Asserts.assertWithMessage(false, "TimeSliceTool.update:" + flags);
			return;
		}
		
		//a time slice was added
		if (flags == 268435456) {
			//add slice to set, and queue menu item to be added to panel
			queueAddSlice((TimeSlice)value);
		}
		
		//a time slice was removed
		else if (flags == 536870912) {
			TimeSlice oldSlice = (TimeSlice)value;
			removeMatching(timeSlices, oldSlice);
			dirty = true;
		}
		
		//a time slice was loaded
		else if (flags == 1048576) {
			TimeSlice newSlice = (TimeSlice)value;
			// An unflagged loaded slice only needs its labels redrawn.
			if (!newSlice.isFlagged()) {
				labelDirty = true;
				return;
			}

			//get menu item added in the same correct order (most recent at top)
			queueSelectSlice(newSlice);

			// If results are already available the count is read now; otherwise a fetch starts and
			// the count shows 0 until the flags 256 update arrives.
			if (newSlice.observeIfMissing(256, TimeSliceTool.this)) { 
				currentSlice = newSlice.getNumDocs();
			}
			else {
				newSlice.requestFields(256);
				currentSlice = 0;
			}
		}

		//a time slice has updated results
		else if (flags == 256) {
			currentSlice = ((TimeSlice)value).getNumDocs();
			labelDirty = true;
			SwingUtilities.invokeLater(new ViewRepaintRunnable(this));
		}
	}
	
	
	public void actionPerformed(ActionEvent e) {
		//clear selection
		if (e.getActionCommand().equals("UNSELECT_ALL")) {
			MainFrame.runCommand(new TimeSliceTask(null));
		}

		//open tool menu
		if (e.getActionCommand().equals("OPEN_MENU")) {
			// Clicking the label opens the popup as the arrow button would.
			toolButton.getArrowButton().doClick();
		}
	}

	protected void createControls() {
		toolButton = new LedButtonPanel(Messages.getMessages().getString("TimeSlices"));

		toolButton.setArrowTip(Messages.getMessages().getString("Click_to_select_a_time_slice."));

		JButton lb = toolButton.getLabelButton();
		lb.addActionListener(this);
		lb.setActionCommand("OPEN_MENU");

		JButton led = toolButton.getLedButton();
		led.addActionListener(this);
		led.setActionCommand("UNSELECT_ALL");

		popupMenu = toolButton.getPopupMenu();
		popupMenu.addSeparator();

		unselectItem = new JMenuItem(Messages.getMessages().getString("Unselect_TimeSlice"));
		unselectItem.addActionListener(this);
		unselectItem.setActionCommand("UNSELECT_ALL");
		popupMenu.add(unselectItem);
	}


	/** queue an add event on the event dispatch thread */
	protected void queueAddSlice(TimeSlice slice) {
		SwingUtilities.invokeLater(new AddToListTask(this, slice, timeSlices));
		dirty = true;
	}

	protected void queueSelectSlice(TimeSlice slice) {
		SwingUtilities.invokeLater(new ItemAddTask(this, slice, timeSlices));
		dirty = true;
	}

	/** remove the menu item whose time slice has the same id as the given time slice */
	protected static IconLabel removeMatching(List items, TimeSlice slice) {
		synchronized (items) {
			for (ListIterator it = items.listIterator(0); it.hasNext();) {
				IconLabel label = (IconLabel)it.next();
				if (label.getItem().getUid() == slice.getUid()) {
					it.remove();
					return label;
			}}
		}
		return null;
	}

}
