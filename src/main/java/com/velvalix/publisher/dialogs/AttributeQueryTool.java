/*
 * Adds a topic-search toggle to the frame: a check-box menu item and a status-bar toggle button
 * that show or hide a SearchDialog. When the applet parameter "search_feature" is true, it also
 * adds a webapp search menu item and button that run a SearchCommand. All of these controls start
 * disabled. attach enables them and activate disables them again and hides the dialog. The
 * toggle's selected state is mirrored on both controls, both here and by
 * QueryWindowVisibilityListener, so it stays right however the dialog is shown or closed. install
 * must run before attach, activate or any action, since the controls stay null until then.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;
import com.velvalix.shared.command.SearchCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.BorderedButton;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.SwingHelper;
import com.velvalix.publisher.Messages;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class AttributeQueryTool implements Tool, ActionListener {

	private SearchDialog queryWindow = null;
	/**
	 * Package-private because QueryWindowVisibilityListener sets its check state directly.
	 */
	JCheckBoxMenuItem topicSearchItem = null;
	private JMenuItem webappSearchItem = null;
	private MainFrame frame = null;
	
	/**
	 * Package-private for the same reason as topicSearchItem: the visibility listener selects and
	 * deselects it.
	 */
	FlatToggleButton topicSearchButton = null;
	private BorderedButton webappSearchButton = null;
	
	private static final String searchIconPath =
		Application.getResourcePath() + "tb_find.gif";
	private static final String webappIconPath =
		Application.getResourcePath() + "webapp_search.gif";
	
	public AttributeQueryTool(MainFrame parent) {
		this.frame = parent;
		// The dialog is built once, here, and reused by every toggle; its owner is
		// MainFrame.getInstance(), not the parent argument.
		this.queryWindow = new SearchDialog(MainFrame.getInstance());
		// While setActive(true) shows the glass pane, having a mouse listener on it makes the pane
		// take the mouse clicks, so they never reach the dialog's own controls.
		this.queryWindow.getGlassPane().addMouseListener(
			new GlassPaneMouseListener(this));
	}

	public final void install() {
		
		// Topic search
		this.topicSearchItem = new JCheckBoxMenuItem(Messages.getMessages().getString("Topic_Search"));
		this.topicSearchItem.setMnemonic('T');
		this.topicSearchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		// Stays disabled until attach enables it.
		this.topicSearchItem.setEnabled(false);
		// The toggle button uses the same command, so menu and button go through one branch of
		// actionPerformed.
		this.topicSearchItem.setActionCommand("OPEN_ATTRIBUTEQUERY_DIALOG");
		this.topicSearchItem.addActionListener(this);
		// uninstall must pass the same index 2 and group "TOOLS_GROUPS" to remove it again.
		this.frame.addMenuItem(this.topicSearchItem, 2,
			"TOOLS_GROUPS");
		
		// Webapp search
		boolean addSearch = Application.getAppletBooleanParameter("search_feature", false);
		
		if (addSearch) {
			String title = Application.getAppletParameter("webapp_name");
			// The applet's webapp_name value fills the placeholder of the "Webapp_Search" pattern.
			this.webappSearchItem = new JMenuItem(
				MessageFormat.format(Messages.getMessages().getString("Webapp_Search"), title));
			this.webappSearchItem.setMnemonic('S');
			this.webappSearchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			this.webappSearchItem.setEnabled(false);
			this.webappSearchItem.setActionCommand("OPEN_WEBAPP_SEARCH");
			this.webappSearchItem.addActionListener(this);
			this.frame.addMenuItem(this.webappSearchItem, 2,
				"TOOLS_GROUPS");
		}
		
		ImageIcon icon = new ImageIcon(this.getClass().getResource(searchIconPath));
		this.topicSearchButton = new FlatToggleButton(icon);
		this.topicSearchButton.setActionCommand("OPEN_ATTRIBUTEQUERY_DIALOG");
		this.topicSearchButton.addActionListener(this);
		this.topicSearchButton.setEnabled(false);
		this.topicSearchButton.setToolTipText(Messages.getMessages().getString("Topic_Search"));
		String tipText = Messages.getMessages().getString("Search_for_whole_words_within_the_analyzed_text_only");
		this.topicSearchButton.setToolTipText(tipText);
		this.frame.addToStatusBar(this.topicSearchButton, 1);
		
		if (addSearch) {
			icon = new ImageIcon(this.getClass().getResource(webappIconPath));
			this.webappSearchButton = new BorderedButton(icon);
			this.webappSearchButton.setActionCommand("OPEN_WEBAPP_SEARCH");
			this.webappSearchButton.addActionListener(this);
			this.webappSearchButton.setEnabled(false);
			String webapp = Application.getAppletParameter("webapp_name");
			tipText = MessageFormat.format(Messages.getMessages().getString("Webapp_Search"), webapp);
			this.webappSearchButton.setToolTipText(tipText);
			tipText = MessageFormat.format(com.velvalix.shared.Messages.getMessages().getString("Webapp_Search_Tooltip"), webapp);
			this.webappSearchButton.setToolTipText(tipText);
			this.frame.addToStatusBar(this.webappSearchButton, 1);
		}
		
		// Added last because its callbacks dereference topicSearchButton and topicSearchItem,
		// which only exist after the code above.
		this.queryWindow.addComponentListener(new QueryWindowVisibilityListener(this));
	}
	
	public final void uninstall() {
		this.frame.removeMenuItem(this.topicSearchItem,
			2, "TOOLS_GROUPS");
		// The webapp item is null when "search_feature" was off, so it is removed only if install
		// created it.
		if (this.webappSearchItem != null) {
			this.frame.removeMenuItem(this.webappSearchItem,
				2, "TOOLS_GROUPS");
		}
		this.frame.removeFromStatusBar(this.topicSearchButton);
	}
		
	/**
	 * While active, the visible glass pane with its wait cursor covers the query window and takes
	 * its mouse input; deactivating restores the default cursor.
	 */
	public final void setActive(boolean activate) {
		if (activate) {
			this.queryWindow.getGlassPane().setVisible(true);
			this.queryWindow.getGlassPane().setCursor(
				new Cursor(Cursor.WAIT_CURSOR));
		}
		else {
			this.queryWindow.getGlassPane().setVisible(false);
			this.queryWindow.getGlassPane().setCursor(
				Cursor.getDefaultCursor());
		}
	}
	
	public final String getName() {
		return "AttributeQueryTool";
	}

	/**
	 * Both pairs are handed to SwingHelper. When webapp search is off, the second pair is two null
	 * references.
	 */
	public final synchronized void attach(MapInfo model) {
		SwingHelper.setPairEnabledLater(this.topicSearchItem,
			this.topicSearchButton, true);
		SwingHelper.setPairEnabledLater(this.webappSearchItem,
			this.webappSearchButton, true);
	}
	
	public final void release() {}
	
	/**
	 * Disables both pairs and asks SwingHelper to hide the query window.
	 */
	public final synchronized void activate() {
		SwingHelper.setPairEnabledLater(this.topicSearchItem,
			this.topicSearchButton, false);
		SwingHelper.setPairEnabledLater(this.webappSearchItem,
			this.webappSearchButton, false);
			
		SwingHelper.setVisibleLater(this.queryWindow, false);
	}
	
	public final synchronized void refresh() {}

	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OPEN_ATTRIBUTEQUERY_DIALOG")) {
			// Toggle: a visible dialog is hidden and an invisible one shown. The button and menu
			// item are set to match at once, and the visibility listener sets the same values
			// again when the component event arrives.
			if (this.queryWindow.isVisible()) {
				this.queryWindow.setVisible(false);
				this.topicSearchButton.setSelected(false);
				this.topicSearchItem.setState(false);
			}
			else {
				this.queryWindow.show();
				this.topicSearchButton.setSelected(true);
				this.topicSearchItem.setState(true);
			}
		}
		else if (e.getActionCommand().equals("OPEN_WEBAPP_SEARCH")) {
			// The webapp search opens no dialog here; it only submits a SearchCommand through
			// MainFrame.
			MainFrame.runCommand(new SearchCommand());
		}
	}
}
