/*
 * Extends the shared time-slice tool with a dialog, a menu check item, a status-bar toggle, and a
 * popup listing recent, published and unpublished slices. Slices arrive through queueAddSlice and
 * queueSelectSlice, which queue Swing tasks that file each slice into timeSlices and into
 * publishedSlices or unpublishedSlices by its published state. update refiles a slice when flag 32
 * data arrives and drops it from every list on flag 536870912. refresh queues a redraw while
 * dirty, and refreshList rebuilds the popup from the three lists. attach enables the controls and
 * reloads the dialog; activate disables them and empties the lists.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.TimeSliceTask;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.ui.AddToListTask;
import com.velvalix.shared.ui.IconLabel;
import com.velvalix.shared.ui.ItemAddTask;
import com.velvalix.shared.ui.ViewRefreshRunnable;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.LedButtonPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class TimeSliceTool extends com.velvalix.shared.ui.TimeSliceTool
{
	private static final String timesliceIcon;
	private TimeSliceDialog dialog;
	private List publishedSlices;
	private List unpublishedSlices;
	protected JMenu unpublishedMenu;
	protected JMenu publishedMenu;
	private JMenuItem openToolItem;
	protected JCheckBoxMenuItem timesliceMenuItem;
	protected FlatToggleButton timesliceButton;

	static
	{
		timesliceIcon = Application.getResourcePath() + "tb_timeslice.gif";
	}

	public TimeSliceTool(MainFrame application)
	{
		super(application);
		dialog = new TimeSliceDialog(MainFrame.getInstance());
		// While setActive has shown the glass pane, clicks on the dialog land on the pane and go
		// to this adapter.
		dialog.getGlassPane().addMouseListener(new PopupMouseAdapter(this));
	}

	@Override
	protected final void clearSlices()
	{
		super.clearSlices();
		// Both lists are created in createControls, so calling this before that method has run
		// throws NullPointerException.
		publishedSlices.clear();
		unpublishedSlices.clear();
	}

	@Override
	protected final void refreshList()
	{
		dirty = false;
		// keep the seven fixed entries added in createControls
		while (popupMenu.getComponentCount() > 7)
		{
			// Recent labels are always inserted at index 0, so the fixed entries sit at the end.
			// With three old labels the count is 10, and three removals leave the seven fixed
			// entries.
			popupMenu.remove(0);
		}
		unpublishedMenu.removeAll();
		publishedMenu.removeAll();
		int normal = 0, unpub = 0, pub = 0;
		synchronized(timeSlices)
		{
			// Starting at size minus 5 walks the five newest slices, oldest first, and inserting
			// each at index 0 puts the newest on top. With 8 slices the walk covers indices 3 to
			// 7, and index 7 ends up first.
			Iterator timeslices = timeSlices.listIterator(Math.max(0, timeSlices.size() - 5));
			for (; timeslices.hasNext() && normal < 5; ++normal)
			{
				IconLabel label = (IconLabel)timeslices.next();
				label.getItem().refreshStateKey();
				popupMenu.insert(label, 0);
			}
			// Same scheme with a limit of ten: with 12 published slices the walk starts at index
			// 2.
			timeslices = publishedSlices.listIterator(Math.max(0, publishedSlices.size() - 10));
			for (; timeslices.hasNext() && pub < 10; ++pub)
			{
				IconLabel next =  (IconLabel)timeslices.next();
				publishedMenu.insert(next, 0);
			}
			timeslices = unpublishedSlices.listIterator(Math.max(0, unpublishedSlices.size() - 10));
			for (; timeslices.hasNext() && unpub < 10; ++unpub)
			{
				IconLabel next =  (IconLabel)timeslices.next();
				unpublishedMenu.insert(next, 0);
			}
		}
		// A submenu with no entries is shown disabled rather than opening empty.
		unpublishedMenu.setEnabled(unpub > 0);
		publishedMenu.setEnabled(pub > 0);
		updateLabels();
	}

	@Override
	public final void install()
	{
		super.install();
		// The side-panel button stays disabled until attach enables it along with the other
		// controls.
		toolButton.setEnabled(false);
		dialog.loadSlices(MainFrame.getProject());
		timesliceMenuItem = new JCheckBoxMenuItem(Messages.getMessages().getString("Time_Slices"));
		timesliceMenuItem.setMnemonic('I');
		timesliceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
		timesliceMenuItem.setEnabled(false);
		// The menu item and the status-bar button share this command, so actionPerformed toggles
		// the dialog the same way for both.
		timesliceMenuItem.setActionCommand("TOOLBAR_PRESSED_TIMESLICE_DIALOG");
		timesliceMenuItem.addActionListener(this);
		app.addMenuItem(this.timesliceMenuItem, 2, "TOOLS_GROUPS");
		timesliceButton = new FlatToggleButton(new ImageIcon(getClass().getResource(timesliceIcon)));
		timesliceButton.setActionCommand("TOOLBAR_PRESSED_TIMESLICE_DIALOG");
		timesliceButton.addActionListener(this);
		timesliceButton.setEnabled(false);
		timesliceButton.setToolTipText(Messages.getMessages().getString("TimeSlices"));
		app.addToStatusBar(timesliceButton, 1);
		dialog.addComponentListener(new PanelVisibilityAdapter(this));
	}

	@Override
	public final void uninstall()
	{
		super.uninstall();
		app.removeMenuItem(timesliceMenuItem, 2, "TOOLS_GROUPS");
		app.removeFromSidePanel(toolButton);
		app.removeFromStatusBar(timesliceButton);
	}

	@Override
	public final void setActive(boolean active)
	{
		if (active)
		{
			dialog.getGlassPane().setVisible(true);
			// Cursor type 3 is Cursor.WAIT_CURSOR, shown over the whole dialog while the tool is
			// active.
			dialog.getGlassPane().setCursor(new Cursor(3));
		}
		else
		{
			dialog.getGlassPane().setVisible(false);
			dialog.getGlassPane().setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	public final String getName()
	{
		return "TimeSliceTool";
	}

	@Override
	public final void release()
	{
		// Setting both flags makes the next refresh queue a redraw.
		dirty = true;
		labelDirty = true;
	}

	@Override
	public final synchronized void refresh()
	{
		// Nothing is queued while no map is open. When both flags are set, two ViewRefreshRunnable
		// tasks are queued.
		if (MainFrame.getProject().isMapOpen())
		{
			if (dirty)
			{
				SwingUtilities.invokeLater(new ViewRefreshRunnable(this));
			}
			if (labelDirty)
			{
				SwingUtilities.invokeLater(new ViewRefreshRunnable(this));
			}
		}
	}

	@Override
	public final synchronized void attach(MapInfo info)
	{
		super.attach(info);
		toolButton.setEnabled(true);
		timesliceMenuItem.setEnabled(true);
		timesliceButton.setEnabled(true);
		// install loaded the dialog from the project; attach reloads it from the selection's
		// connection.
		dialog.loadSlices(selection.getConnection());
	}

	@Override
	public final synchronized void activate()
	{
		super.activate();
		toolButton.setEnabled(false);
		timesliceMenuItem.setEnabled(false);
		timesliceButton.setEnabled(false);
		// Hiding the dialog also clears the menu check mark so the two stay consistent.
		if (dialog.isVisible())
		{
			dialog.setVisible(false);
			timesliceMenuItem.setSelected(false);
		}
		// Empties timeSlices and both published lists, so a later attach starts with no entries.
		clearSlices();
	}

	@Override
	public final synchronized void update(int flags, Object object)
	{
		// Every accepted update must come from a TimeSlice; any other source only triggers the
		// assertion.
		if (!(object instanceof TimeSlice))
		{
			Asserts.assertWithMessage(false, "TimeSliceTool.update:" + flags + " Source: " + object);
		}
		else if (flags == 268435456)
		{
			super.update(flags, object);
		}
		else if (flags == 536870912)
		{
			// The slice is removed from all three lists and stops notifying this tool, so no later
			// flag 32 update can put it back.
			TimeSlice ts = (TimeSlice)object;
			removeMatching(timeSlices, ts);
			removeMatching(publishedSlices, ts);
			removeMatching(unpublishedSlices, ts);
			dirty = true;
			ts.removeObserver(this);
		}
		else if (flags == 32)
		{
			TimeSlice ts = (TimeSlice) object;
			// The slice is taken out of both lists before being re-added, so a slice whose state
			// flipped is not left in the old list.
			removeMatching(publishedSlices, ts);
			removeMatching(unpublishedSlices, ts);
			if (ts.isPublished())
			{
				SwingUtilities.invokeLater(new AddToListTask(this, ts, publishedSlices));
			}
			else
			{
				SwingUtilities.invokeLater(new AddToListTask(this, ts, unpublishedSlices));
			}
			// invokeLater runs tasks in the order they were queued, so this refresh runs after the
			// add task above.
			SwingUtilities.invokeLater(new ViewRefreshRunnable(this));
		}
		else
		{
			super.update(flags, object);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("OPEN_TIMESLICE_DIALOG"))
		{
			dialog.setVisible(true);
			timesliceButton.setSelected(true);
			timesliceMenuItem.setState(true);
		}
		else if (event.getActionCommand().equals("UNSELECT_ALL"))
		{
			// Runs a TimeSliceTask with no slice as the unselect action, for both the LED button
			// and the popup entry.
			MainFrame.runCommand((Command) new TimeSliceTask(null));
		}
		else if (event.getActionCommand().equals("TOOLBAR_PRESSED_TIMESLICE_DIALOG"))
		{
			// Toggles the dialog, and the button and check item follow it. OPEN_TIMESLICE_DIALOG,
			// by contrast, only ever shows the dialog.
			boolean visible = !dialog.isVisible();
			dialog.setVisible(visible);
			timesliceButton.setSelected(visible);
			timesliceMenuItem.setState(visible);
		}
	}

	@Override
	protected final void createControls()
	{
		toolButton = new LedButtonPanel(Messages.getMessages().getString("TimeSlices"));
		toolButton.setArrowTip("Click to see the most recently selected timeslices.");
		JButton open = toolButton.getLabelButton();
		open.addActionListener(this);
		open.setActionCommand("OPEN_TIMESLICE_DIALOG");
		JButton unselect = toolButton.getLedButton();
		unselect.addActionListener(this);
		unselect.setActionCommand("UNSELECT_ALL");
		// The popup comes from the button panel, and the entries added below are the seven fixed
		// entries that refreshList keeps.
		popupMenu = toolButton.getPopupMenu();
		popupMenu.addPopupMenuListener(new PopupVisibilityListener(this));

		popupMenu.addSeparator();

		unpublishedMenu = new JMenu(Messages.getMessages().getString("Unpublished_TimeSlices"));
		popupMenu.add(unpublishedMenu);
		publishedMenu = new JMenu(Messages.getMessages().getString("Published_TimeSlices"));
		popupMenu.add(publishedMenu);

		popupMenu.addSeparator();
		unselectItem = new JMenuItem(Messages.getMessages().getString("Unselect_TimeSlice"));
		unselectItem.addActionListener(this);
		unselectItem.setActionCommand("UNSELECT_ALL");
		popupMenu.add(unselectItem);

		popupMenu.addSeparator();

		openToolItem = new JMenuItem(Messages.getMessages().getString("TimeSlice_Tool..."));
		openToolItem.addActionListener(this);
		openToolItem.setActionCommand("OPEN_TIMESLICE_DIALOG");
		popupMenu.add(openToolItem);

		// The synchronized wrappers guard single calls made from the connection's reader thread
		// and the Swing thread.
		publishedSlices = Collections.synchronizedList(new LinkedList());
		unpublishedSlices = Collections.synchronizedList(new LinkedList());
	}

	@Override
	protected final void queueAddSlice(TimeSlice ts)
	{
		// The slice registers this tool for flag 32 updates. If that data is not loaded yet, only
		// a load starts here, and the flag 32 branch of update does the filing.
		ts.addObserver(this, 32);
		// Every added slice goes into the recent list at once, whether or not its published state
		// is known yet.
		SwingUtilities.invokeLater(new AddToListTask(this, ts, timeSlices));
		// Present, not only requested: this runs on the connection's reader thread, which could not
		// deliver a reply that isPublished waited for.
		if (ts.hasData(32))
		{
			if (ts.isPublished())
			{
				SwingUtilities.invokeLater(new AddToListTask(this, ts, publishedSlices));
			}
			else
			{
				SwingUtilities.invokeLater(new AddToListTask(this, ts, unpublishedSlices));
			}
		}
		else
		{
			// The reply arrives later as a flag 32 update, and that branch files the slice.
			ts.requestFields(32);
		}
		dirty = true;
	}

	@Override
	protected final void queueSelectSlice(TimeSlice ts)
	{
		// Unlike queueAddSlice, no observer is added and no fields are requested. A slice without
		// flag 32 data goes into timeSlices only, and into neither published list.
		SwingUtilities.invokeLater(new ItemAddTask(this, ts, timeSlices));
		if (ts.hasData(32))
		{
			if (ts.isPublished())
			{
				SwingUtilities.invokeLater(new ItemAddTask(this, ts, publishedSlices));
			}
			else
			{
				SwingUtilities.invokeLater(new ItemAddTask(this, ts, unpublishedSlices));
			}
		}
		// Marks the popup stale so the next refresh rebuilds it.
		dirty = true;
	}
}
