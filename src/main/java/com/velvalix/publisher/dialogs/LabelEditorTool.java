package com.velvalix.publisher.dialogs;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.labels.LabelEditTool;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Label editing mode (interaction mode 2): a mode menu item and a status-bar toggle switch to it.
 * The label edit layer is the map's label layer, so it stays active in every mode and takes mouse
 * input only in mode 2. The controls are enabled while a map is open.
 */
public final class LabelEditorTool implements Tool, RowUpdateListener {
	MainFrame app;
	LabelEditTool labelPanel;
	JRadioButtonMenuItem menuItem;
	FlatToggleButton toolbarButton;

	public LabelEditorTool(MainFrame app) {
		Asserts.assertWithMessage(app != null, null);
		this.app = app;
	}

	public final void install() {
		Asserts.assertWithMessage(menuItem == null, "LabelEditorTool already installed");
		menuItem = new JRadioButtonMenuItem(Messages.getMessages().getString("Edit_Label"));
		menuItem.setMnemonic('L');
		menuItem.addActionListener(new SendTypeTwoActionListener(this));
		menuItem.setEnabled(false);
		app.addMenuItem(menuItem, 2, "MODE_MENU_GROUP");

		toolbarButton = new FlatToggleButton(new ImageIcon(getClass().getResource(
				"/com/velvalix/publisher/resources/tb_labeledit.gif")));
		toolbarButton.addActionListener(new PostSecondStateListener(this));
		toolbarButton.setFocusPainted(false);
		toolbarButton.setToolTipText(Messages.getMessages().getString("Edit_Label"));
		toolbarButton.setEnabled(false);
		app.addToStatusBar(toolbarButton, 0);

		// Interest 4 is the interaction mode change that update follows.
		app.addObserver(this, 4);
		labelPanel = new LabelEditTool(app);
		app.addLayer(labelPanel, 20, 80);
	}

	public final void uninstall() {
		app.removeMenuItem(menuItem, 2, "MODE_MENU_GROUP");
		app.removeFromStatusBar(toolbarButton);
		app.removeObserver(this, 4);
		app.removeLayer(labelPanel);
		menuItem = null;
		toolbarButton = null;
		labelPanel = null;
	}

	public final void setActive(boolean flag) {
	}

	public final synchronized void attach(MapInfo mapInfo) {
		SwingUtilities.invokeLater(new SetEnabledTask(this, menuItem, true));
		SwingUtilities.invokeLater(new SetEnabledTask(this, toolbarButton, true));
	}

	public final synchronized void activate() {
		SwingUtilities.invokeLater(new SetEnabledTask(this, menuItem, false));
		SwingUtilities.invokeLater(new SetEnabledTask(this, toolbarButton, false));
	}

	public final void release() {
	}

	public final void refresh() {
	}

	public final String getName() {
		return "LabelEditorTool";
	}

	/**
	 * On a mode change the menu item and the toggle follow on the event thread.
	 */
	public final void update(int interest, Object source) {
		if (interest == 4 && source instanceof MainFrame) {
			SwingUtilities.invokeLater(new SelectionSyncRunnable(this));
		}
	}
}
