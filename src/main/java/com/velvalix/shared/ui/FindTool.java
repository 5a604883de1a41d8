package com.velvalix.shared.ui;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.Layout;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class FindTool implements Tool, RowUpdateListener {
    private MainFrame viewer;
    private FindDialog findDialog = null;               // find dialog
	private Layout htmlText = null;
	private Visualization visualization;

	private JMenuItem findItem;
	
	/**
	 * Class constructor for FindTool.
	 * @param viewer the main frame the tool belongs to
	 */
    public FindTool(MainFrame viewer) {
        Asserts.assertWithMessage(viewer != null, null);
		this.viewer = viewer;
		visualization = MainFrame.getProject();
	}	
	
    /**
     * This method installs the tool. The find item is
     * part of the Edit menu and hence created here. Initially, this item
	 * is disabled until there is data and a viewer available.
     */
    final public void install() {
        // install may run only once before uninstall, since it creates and adds a new menu item.
        Asserts.assertWithMessage(findItem == null, "FindTool already installed");

        findItem = new JMenuItem(Messages.getMessages().getString("Find..."));
        findItem.setMnemonic('F');
		findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
			InputEvent.CTRL_MASK));

        findItem.addActionListener(new StartThreadListener(this));
		// The item stays disabled until update reports an interactive view.
		findItem.setEnabled(false);
		viewer.addMenuItem(findItem, 1, "EDIT_FIND");

		// uninstall passes the same value to removeObserver, so change both together.
		visualization.addObserver(this, 5242880);
	}

    /**
     * This method uninstalls the tool.
     */
    final public void uninstall() {
        // uninstall requires a prior install.
        Asserts.assertWithMessage(findItem != null, "FindTool not installed yet");
        viewer.removeMenuItem(findItem, 1, "EDIT_FIND");
		findItem = null;
		
		// close the find dialog if open
		if (findDialog != null) {
			// An open find dialog is hidden and dropped so it does not outlive the tool.
			findDialog.setVisible(false);
			findDialog = null;
		}

		visualization.removeObserver(this, 5242880);
	}

    final public void setActive(boolean active) {
        // Before the first showFindWindow there is no dialog, so this does nothing.
        if (findDialog == null)
            return;

        if (active) {
            // A visible glass pane with a mouse listener keeps clicks from reaching the dialog's
            // controls while work runs.
            findDialog.getGlassPane().setVisible(true);
            findDialog.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        } else {
            findDialog.getGlassPane().setVisible(false);
            findDialog.getGlassPane().setCursor(Cursor.getDefaultCursor());
		}
	}

    // unused Tool interface methods:
    final public synchronized void attach(MapInfo mapInfo) { }
    final public synchronized void activate() { }
	public void release() { }
	public void refresh() { }
    public String getName() { return "FindTool"; }

    public final void showFindWindow() {
        // The dialog is rebuilt whenever the view text has changed since it was created, so
        // searches always target the current view.
        if (findDialog == null || findDialog.inheritKeyBindings() != htmlText) {
            findDialog = new FindDialog(viewer, htmlText);
			findDialog.getGlassPane().addMouseListener(new DialogMouseAdapter(this));
        }

        findDialog.show();
	}


	/**
	 * Only the two event ids asserted below, coming from the project visualization, are expected
	 * here.
	 */
	public final void update(int eventid, Object source) {
        // this method should only be called when the viewer updates
        Asserts.assertCondition(source == visualization &&
            (eventid == 4194304 || eventid == 1048576));

		// get the current view representation
		htmlText = visualization.getListener();
		// Find is possible only with a non-null view text in interactive mode.
		boolean isInteractive = (htmlText != null && visualization.isInteractive());

		// enable the menu item; the task reads the view again on the event thread, so the last
		// change decides even when events from two threads post out of order
		SwingUtilities.invokeLater(new FindUpdateTask(findItem, visualization));

		// if this view does not support highlighting,
		//	close the highlight dialog if open
		if (!isInteractive && findDialog != null && findDialog.isVisible())
			findDialog.setVisible(false);
	}

}
