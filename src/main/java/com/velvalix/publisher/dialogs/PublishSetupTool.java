/*
 * Owns the File menu item that opens the publish setup dialog, and sets that item's enabled state
 * from query updates and map attachment. install creates the item disabled and registers the tool
 * as an observer of the MapPublisher's QueryTracker with code 3; uninstall removes both. update,
 * attach and activate change the enabled state through SwingHelper.setEnabledLater.
 * showSetupDialog builds the PublishSetupDialog once and reuses it.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Component;

import javax.swing.JMenuItem;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.QueryTracker;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

public final class PublishSetupTool
implements Tool, RowUpdateListener {
	private MainFrame framework;
	private JMenuItem publishMenuItem;
	private MapPublisher document;
	private QueryTracker selectionListener;
	private PublishSetupDialog setupDialog = null;

	/**
	 * The frame must be non-null, and MainFrame.getProject must return a MapPublisher; any other
	 * type makes the cast throw, and a null project fails the assertion.
	 */
	public PublishSetupTool(MainFrame frame) {
		Asserts.assertWithMessage(frame != null, null);
		this.framework = frame;
		this.document = (MapPublisher) MainFrame.getProject();
		Asserts.assertCondition(this.document != null);
		this.selectionListener = this.document.getQuery();
	}

	public final void install() {
		this.publishMenuItem = new JMenuItem(Messages.getMessages().getString(
				"Publish_Setup..."));
		this.publishMenuItem.setMnemonic('b');
        this.publishMenuItem.addActionListener(new RefreshActionListener(this));
        // Starts disabled. Later state comes from update and attach.
        SwingHelper.setEnabledLater((Component) this.publishMenuItem, false);
        this.framework.addMenuItem(this.publishMenuItem, 0, "FILE_PUBLISH");
        // Registered with 3 here. uninstall calls removeObserver with the same 3.
        this.selectionListener.addObserver(this, 3);
    }

	public final void uninstall() {
		this.framework.removeMenuItem(this.publishMenuItem, 0, "FILE_PUBLISH");
		this.publishMenuItem = null;
		this.selectionListener.removeObserver(this, 3);
	}

	public final void setActive(boolean flag) {
	}

	/**
	 * When a document is present, the item follows isMapReady, so it stays disabled until the map
	 * is ready.
	 */
	public final synchronized void attach(MapInfo mapinfo) {
		if (this.document == null) {
			SwingHelper.setEnabledLater((Component) this.publishMenuItem, false);
			return;
		}
		SwingHelper.setEnabledLater((Component) this.publishMenuItem, this.document
				.isMapReady());
	}

	public final synchronized void activate() {
		SwingHelper.setEnabledLater((Component) this.publishMenuItem, false);
		if (this.setupDialog != null && this.setupDialog.isVisible()) {
			this.setupDialog.inheritKeyBindings();
		}
	}

	public final void release() {
	}

	public final void refresh() {
	}

	public final String getName() {
		return "PublishSetupTool";
	}

	public final void showSetupDialog() {
		// The dialog is built lazily on the first call and kept, so later calls show the same
		// instance with its earlier state.
		if (this.setupDialog == null)
			this.setupDialog = new PublishSetupDialog(this.framework,
					this.document);
		this.setupDialog.show();
	}

	/**
	 * The object must be the tool's own QueryTracker. Update code 2 enables the item, and every
	 * other code disables it.
	 */
	public final void update(int i, Object obj) {
		Asserts.assertCondition(obj == this.selectionListener);
		SwingHelper.setEnabledLater((Component) this.publishMenuItem, i == 2);
	}
    
}
