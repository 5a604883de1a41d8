/*
 * Extends the shared document browser tool with publisher controls: two status-bar toggle buttons
 * and a Navigation Mode menu item bound to Ctrl+N. install builds these controls, registers the
 * tool as an observer of the project, the frame and the selection tracker, then calls the parent
 * install. uninstall removes the controls and observers and calls the parent uninstall, and
 * assertions on navigationButton make the two calls alternate. update queues UI tasks onto the
 * event thread, attach enables the three controls once a map is attached, and activate disables
 * them again.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui.DocumentViewer;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class DocBrowserTool extends
		com.velvalix.shared.ui.DocBrowserTool
		implements Tool, RowUpdateListener {

	private static final String iconPath = Application
			.getResourcePath()
			+ "tb_regular.gif";

	FlatToggleButton navigationButton;

	FlatToggleButton docViewerButton;

	MainFrame framework;

	private MapPublisher publisherModel;

	private SelectionTracker groupModel;

	JRadioButtonMenuItem navigationModeItem;

	public DocBrowserTool(MainFrame framework) {
		super(framework);
		this.framework = framework;
		// The inherited dispatcher must be a MapPublisher, or this cast throws a
		// ClassCastException; its second selection tracker becomes the group model observed after
		// install.
		publisherModel = (MapPublisher) dispatcher;
		groupModel = publisherModel.getSelection2();
	}

	@Override
	public final void install()
	{
		// navigationButton doubles as the installed flag: it is null before install and is set
		// back to null by uninstall.
		Asserts.assertWithMessage(navigationButton == null,
				"PublisherDocBrowserTool already installed");

		/* navigation button */
		navigationButton = new FlatToggleButton(new ImageIcon(getClass()
				.getResource(iconPath)));
		navigationButton.addActionListener(new IndexSendActionListener(this));
		navigationButton.setFocusPainted(false);
		// Both status-bar buttons and the menu item start disabled; attach enables them once a map
		// is attached.
		navigationButton.setEnabled(false);
		navigationButton.setToolTipText(Messages.getMessages().getString("Navigation_Mode"));
		framework
				.addToStatusBar(navigationButton, 0);

		docViewerButton = new FlatToggleButton(new ImageIcon(getClass()
				.getResource("/com/velvalix/publisher/resources/tb_docviewer.gif")));
		docViewerButton.setEnabled(false);
		docViewerButton.setToolTipText(Messages.getMessages().getString("Document_Viewer"));
		framework
				.addToStatusBar(docViewerButton, 1);

		navigationModeItem = new JRadioButtonMenuItem(Messages.getMessages().getString("Navigation_Mode"));
		navigationModeItem.setMnemonic('N');
		navigationModeItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_N, KeyEvent.CTRL_MASK));
		navigationModeItem.addActionListener(new IndexZeroActionListener(this));
		navigationModeItem.setEnabled(false);

		// The project, framework and groupModel registrations are undone in uninstall with
		// removeObserver, using the same values.
		MainFrame.getProject().addObserver(this, Integer.MIN_VALUE);
		framework
				.addObserver(this, 4);
		groupModel.addObserver(this, 3);

		super.install();

		docViewerButton.addActionListener(new ToggleActionListener(this));
		framework.addMenuItem(navigationModeItem,
				2, "MODE_MENU_GROUP");

		getPanel().addComponentListener(new ComponentVisibilityAdapter(this));
	}

	@Override
	public final void uninstall() {
		Asserts.assertWithMessage(navigationButton != null,
				"PublisherDocBrowserTool not installed yet");

		framework.removeMenuItem(navigationModeItem, 2, "MODE_MENU_GROUP");
		navigationModeItem = null;

		framework.removeFromStatusBar(navigationButton);
		navigationButton = null;

		framework.removeFromStatusBar(docViewerButton);
		docViewerButton = null;

		MainFrame.getProject().removeObserver(this, Integer.MIN_VALUE);
		framework.removeObserver(this, 4);
		groupModel.removeObserver(this, 3);

		super.uninstall();
	}

	@Override
	public final synchronized void update(int interest, Object source) {
		if ((source instanceof MainFrame)
				&& interest == 4) {
			if (framework.getInteractionMode() == 0) {
				SwingUtilities.invokeLater(new FinishLoadRunnable(this));
			} else {
				SwingUtilities.invokeLater(
						new EnableDisableTask(this));
			}
		}
		// Any notification from the selection tracker, whatever its interest, marks the inherited
		// content as changed before the parent update runs.
		if (source == groupModel) {
			contentChanged = true;
		}

		super.update(interest, source);
	}

	@Override
	public final synchronized void attach(MapInfo mapInfo) {
		super.attach(mapInfo);
		SwingHelper.setEnabledLater(navigationButton, true);
		SwingHelper.setEnabledLater(docViewerButton, true);
		SwingHelper.setEnabledLater(navigationModeItem, true);

		// A further task is queued after enabling the controls only in interaction mode 0.
		if (framework.getInteractionMode()== 0) {
			SwingUtilities.invokeLater(
					new SelectBothRunnable(this));
		}
	}

	@Override
	public final synchronized void activate() {
		super.activate();
		// Activating the tool disables the same three controls that attach enables.
		SwingHelper.setEnabledLater(navigationButton, false);
		SwingHelper.setEnabledLater(docViewerButton, false);
		SwingHelper.setEnabledLater(navigationModeItem, false);
	}

	@Override
	public final void updateVisibility(boolean visible) {
		// The button is touched only when its selected state differs from the requested
		// visibility; for example, a selected button with visible true is left alone.
		if (docViewerButton.isSelected() != visible)
		{
			SwingHelper.setButtonEnabledLater(docViewerButton, visible);
		}
		super.updateVisibility(visible);
	}

	@Override
	protected final DocumentViewer createPanel() {
		// The panel is a SelectionTool2 built from the inherited frame, dispatcher and page
		// source.
		return new SelectionTool2(this, frame, dispatcher,
				pageSource);
	}
}// end class
