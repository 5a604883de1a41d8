/*
 * Controls selection modes for the map publisher. Two radio menu items and two status-bar toggle
 * buttons choose the mode, and a SelectionLayer overlay on the canvas follows it. selectionMode
 * holds 0, 1 or 2; setSelectionMode and actionPerformed change it and notify observers registered
 * through ObservableHandler with code 2. install must run first, because the control fields stay
 * null until then. update reacts to code 4 from the frame, while attach and activate enable or
 * disable all four controls on the event thread.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.SetModeCommand;
import com.velvalix.publisher.labels.SelectionLayer;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class SelectionTool
implements Tool, ItemObservable, RowUpdateListener, ActionListener {
	private static final String SELECTION_TOOL_NAME = Messages
			.getMessages().getString("Selection_Tool");
    private MapPublisher document = null;
	/**
	 * Package-visible so SelectionModeSync and the action classes can read it. setSelectionMode
	 * accepts only 0, 1 and 2.
	 */
	int selectionMode = 0;
	MainFrame framework = null;
	SelectionLayer overlay = null;
	FlatToggleButton regionButton = null;
	FlatToggleButton polygonButton = null;
	private ImageIcon regionIcon = null;
	private ImageIcon polygonIcon = null;
	JRadioButtonMenuItem simpleMenuItem = null;
	JRadioButtonMenuItem freeMenuItem = null;
	/**
	 * Holds the observers added with an interest code. fireModeUpdate dispatches to them with code
	 * 2 and this tool as the object.
	 */
	private ObservableHandler listeners = new ObservableHandler();

	public SelectionTool(MainFrame frame) {
		this.framework = frame;
		// The icons are loaded from the classpath at construction, and install later passes
		// regionIcon and polygonIcon to the toggle buttons.
		this.regionIcon = new ImageIcon(this.getClass().getResource(
				"/com/velvalix/publisher/resources/selection_region.gif"));
		new ImageIcon(this.getClass().getResource(
				"/com/velvalix/publisher/resources/selection_document.gif"));
		this.polygonIcon = new ImageIcon(this.getClass().getResource(
				"/com/velvalix/publisher/resources/selection_polygon.gif"));
	}

	public final int getSelectionMode() {
		return this.selectionMode;
	}

	/**
	 * Any mode other than 1, including 0, selects the free item and the polygon button. The
	 * assertion rejects values outside 0 to 2, and observers are notified after the controls
	 * change. Calling this before install fails on the null controls.
	 */
	public final void setSelectionMode(int i) {
		Asserts
				.assertWithMessage(
						i == 0
								|| i == 1
								|| i == 2,
						"SelectionTool.setSelectionMode::Invalid mode passed in.");
		this.selectionMode = i;
		if (this.selectionMode == 1) {
			this.simpleMenuItem.setSelected(true);
			this.regionButton.setSelected(true);
			this.freeMenuItem.setSelected(false);
			this.polygonButton.setSelected(false);
		} else {
			this.simpleMenuItem.setSelected(false);
			this.regionButton.setSelected(false);
			this.freeMenuItem.setSelected(true);
			this.polygonButton.setSelected(true);
		}
        fireModeUpdate(2);
    }

    /**
     * Unlike setSelectionMode, this path changes selectionMode and notifies observers without
     * touching the selection state of the menu items or buttons. It maps the three command strings
     * to modes 0, 1 and 2, and first switches the frame to interaction mode 1 when needed.
     */
    public final void actionPerformed(ActionEvent event) {
        Asserts.assertWithMessage(event.getActionCommand().equals("SINGLE_SELECT_MODE") 
                       || event.getActionCommand().equals("REGION_SELECT_MODE") 
                       || event.getActionCommand().equals("POLYGON_SELECT_MODE"),
                "SelectionTool.actionPerformed::Unknown action event");
        if (framework.getInteractionMode() != 1) {
            Command command = new SetModeCommand(1);
            MainFrame.runCommand(command);
        }
        if (event.getActionCommand().equals("SINGLE_SELECT_MODE"))
            selectionMode = 0;
        else if (event.getActionCommand().equals("REGION_SELECT_MODE"))
            selectionMode = 1;
        else if (event.getActionCommand().equals("POLYGON_SELECT_MODE"))
            selectionMode = 2;
        else
            Asserts.assertWithMessage(false, "SelectionTool.actionPerformed()::UnknownAction");
        fireModeUpdate(2);
    }

	/**
	 * Only code 4 from a MainFrame is acted on. In interaction mode 1, the controls are synced
	 * later on the event thread. In any other mode, the menu items are cleared later, but the
	 * overlay is deactivated right away on the calling thread.
	 */
	public final void update(int i, Object obj) {
		Asserts.assertWithMessage(i == 4,
				"SelectionTool.update()::Unexepected interest in update..");
		if (obj instanceof MainFrame && i == 4) {
			if (this.framework.getInteractionMode() == 1) {
				SwingUtilities.invokeLater(new SelectionModeSync(this));
				return;
			}
			SwingUtilities.invokeLater(new SelectionModeClearer(this));
			this.overlay.setActive2(false);
		}
	}

	/**
	 * The observer methods delegate to the shared ObservableHandler under this object's lock.
	 * removeObserver without a code uses the handler's single-argument form.
	 */
	public final synchronized void addObserver(RowUpdateListener rowupdatelistener, int i) {
		this.listeners.addObserver(rowupdatelistener, i);
	}

	public final synchronized void removeObserver(RowUpdateListener rowupdatelistener) {
		this.listeners.removeObserver(rowupdatelistener);
	}

	public final synchronized void removeObserver(RowUpdateListener rowupdatelistener, int i) {
		this.listeners.removeObserver(rowupdatelistener, i);
	}

	private synchronized void notifyListeners(int i, Object obj) {
		this.listeners.dispatch(i, obj);
	}

	/**
	 * Dispatches code 2 with this tool as the object, which reaches the overlay registered in
	 * install.
	 */
	private synchronized void fireModeUpdate(int i) {
		notifyListeners(2, this);
	}

	public final void refresh() {
	}

	public final String getName() {
		return SELECTION_TOOL_NAME;
	}

	/**
	 * attach and activate build the same four-control array and hand it to a ComponentEnabler on
	 * the event thread; attach enables the controls and activate disables them.
	 */
	public final synchronized void attach(MapInfo mapinfo) {
		Component[] acomponent = { this.simpleMenuItem, this.freeMenuItem,
				this.regionButton, this.polygonButton };
		SwingUtilities.invokeLater(new ComponentEnabler(this, acomponent, true));
	}

	public final synchronized void activate() {
		Component[] acomponent = { this.simpleMenuItem, this.freeMenuItem,
				this.regionButton, this.polygonButton };
		SwingUtilities.invokeLater(new ComponentEnabler(this, acomponent, false));
	}

	public final void release() {
	}

	public final void install() {
        // install may run only once. The controls start disabled until attach enables them.
        Asserts.assertWithMessage(this.simpleMenuItem == null, "Selection tool already installed");
        // The project must be a MapPublisher; any other type makes the cast fail.
        this.document = (MapPublisher) MainFrame.getProject();
        this.simpleMenuItem = new JRadioButtonMenuItem(Messages.getMessages().getString(
                "Simple_Selection_Mode"));
        this.freeMenuItem = new JRadioButtonMenuItem(Messages.getMessages().getString(
                "Free_Selection_Mode"));
        this.simpleMenuItem.setMnemonic('e');
        this.freeMenuItem.setMnemonic('r');
        // Ctrl with the mnemonic's letter.
        this.simpleMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        this.freeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        this.simpleMenuItem.addActionListener(new SimpleMenuAction(this));
        this.freeMenuItem.addActionListener(new FreeMenuAction(this));
        this.simpleMenuItem.setEnabled(false);
        this.freeMenuItem.setEnabled(false);
        this.framework.addMenuItem(this.simpleMenuItem, 2, "MODE_MENU_GROUP");
        this.framework.addMenuItem(this.freeMenuItem, 2, "MODE_MENU_GROUP");
        // Each button gets its own action class plus this tool as a second listener. That second
        // listener reads the action command strings set below.
        this.regionButton = new FlatToggleButton(this.regionIcon);
        this.regionButton.addActionListener(new RegionButtonAction(this));
        this.polygonButton = new FlatToggleButton(this.polygonIcon);
        this.polygonButton.addActionListener(new PolygonButtonAction(this));
        this.regionButton.setActionCommand("REGION_SELECT_MODE");
        this.polygonButton.setActionCommand("POLYGON_SELECT_MODE");
        this.regionButton.setFocusPainted(false);
        this.polygonButton.setFocusPainted(false);
        this.regionButton.addActionListener(this);
        this.polygonButton.addActionListener(this);
        this.regionButton.setToolTipText(Messages.getMessages().getString(
                "Simple_Selection_Mode"));
        this.polygonButton.setToolTipText(Messages.getMessages().getString(
                "Free_Selection_Mode"));
        this.regionButton.setEnabled(false);
        this.polygonButton.setEnabled(false);
        this.framework.addToStatusBar(this.regionButton, 0);
        this.framework.addToStatusBar(this.polygonButton, 0);
        // Subscribes to interest 4 from the frame, which update asserts on.
        this.framework.addObserver(this, 4);
        // The overlay is registered for code 2 before it is added to the canvas, so it receives
        // every later mode notification.
        this.overlay = new SelectionLayer();
        this.addObserver(this.overlay, 2);
        MainFrame.getCanvas().addTile(this.overlay, 10, 90);
    }

	public final void uninstall() {
	}

	public final void setActive(boolean flag) {
	}
}
