package com.velvalix.shared.ui;

import javax.swing.JMenuItem;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

/** PrintTool adds the print menu item */
public final class PrintTool implements Tool {

	private MainFrame app = null;
	private JMenuItem printItem = null;

	public PrintTool(MainFrame app) {
		// A null app is asserted against, since install and uninstall use it.
		Asserts.assertWithMessage(app != null, null);
		this.app = app;
	}

	public final void install() {
		printItem = new JMenuItem(Messages.getMessages().getString("Print..."));
		printItem.setMnemonic('P');
		// Stays disabled until attach reports a map.
		printItem.setEnabled(false);
		printItem.addActionListener(new MenuActionListener(this));

		//add to menu index 0 under "PRINT"
		app.addMenuItem(printItem, 0, "PRINT");
	}

	/**
	 * printItem is null afterwards, so attach and activate must not be called until install runs
	 * again.
	 */
	public final void uninstall() {
		app.removeMenuItem(printItem, 0, "PRINT");
		printItem = null;
	}

	/** @unused  required method for unimplemented interface methods */
	public final void setActive(boolean isActive) {}	


	public final String getName() {
		return "WebAppPrintTool";
	}


	public final synchronized void attach(MapInfo mapInfo) {
		printItem.setEnabled(true);
	}

	public final synchronized void activate() {
		printItem.setEnabled(false);
	}
	
	public final void release() {}


	public final void refresh() {}
}
