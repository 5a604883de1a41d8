/*
 * Puts a Publish entry in the main frame's menu, keeps its enabled state in step with
 * notifications from the project's query tracker, and opens a publish dialog on demand. The
 * constructor fetches the project and its tracker, so a project must already be open when the tool
 * is built. install must run before update, attach or activate, because those calls use the menu
 * item that install creates. showPublishDialog builds the dialog once and shows that same instance
 * on every later call.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.QueryTracker;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

/**
 * Adds the Publish menu item and enables it from event-manager updates and the project's
 * isMapReady state.
 */
public final class PublishTool implements Tool, RowUpdateListener
{
	MainFrame application;
	private JMenuItem publishItem;
	MapPublisher project;
	private QueryTracker eventManager;
	PublishDialog publishDialog = null;	// created on first use

	public PublishTool(MainFrame app)
	{
		Asserts.assertWithMessage(app != null, null);
		application = app;
		// The cast requires the frame's current project to be a MapPublisher; any other project
		// type throws ClassCastException here.
		project = (MapPublisher)MainFrame.getProject();
		Asserts.assertCondition(project != null);
		eventManager = project.getQuery();
	}

	public final void install()
	{
		publishItem = new JMenuItem(Messages.getMessages().getString("Publish..."));
		publishItem.setMnemonic('u');
		publishItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
		publishItem.addActionListener(new StartWorkerListener(this));
		// Disabled at install; update and attach enable it later.
		SwingHelper.setEnabledLater((Component) publishItem, false);
		application.addMenuItem(publishItem, 0, "FILE_PUBLISH");
		// Paired with removeObserver(this, 3) in uninstall, so the two arguments must match.
		eventManager.addObserver(this, 3);
	}

	public final void uninstall()
	{
		application.removeMenuItem(publishItem, 0, "FILE_PUBLISH");
		publishItem = null;
		eventManager.removeObserver(this, 3);
	}

	public final void setActive(boolean active)
	{
	}

	public final synchronized void attach(MapInfo info)
	{
		if (project == null)
		{
			SwingHelper.setEnabledLater((Component) publishItem, false);
		}
		else
		{
			// The item is enabled only while the project reports its map as ready, whatever the
			// last tracker update set.
			SwingHelper.setEnabledLater((Component) publishItem, project.isMapReady());
		}
	}

	public final synchronized void activate()
	{
		// Activation always disables the item; the next update or attach decides whether it comes
		// back.
		SwingHelper.setEnabledLater((Component) publishItem, false);
		if (publishDialog != null && publishDialog.isVisible())
		{
			publishDialog.inheritKeyBindings();
		}
	}

	public final void release()
	{
	}

	public final void refresh()
	{
	}

	public final String getName()
	{
		return "PublishTool";
	}

	public final void update(int flags, Object source)
	{
		Asserts.assertCondition(source == eventManager);
		// Only flag value 2 enables the item; any other value, such as 1 or 3, disables it.
		SwingHelper.setEnabledLater((Component) publishItem, flags == 2);
	}

	// creates the publish dialog lazily and shows it
	static void showPublishDialog(PublishTool tool)
	{
		if (tool.publishDialog == null)
		{
			// Built on the first call only, so later calls reopen the same dialog instance with
			// the same application and project.
			tool.publishDialog = new PublishDialog(tool.application, tool.project);
		}
		tool.publishDialog.show();
	}
}
