/*
 * Gives HelpTool its help page by resolving the "applet_help_page" applet parameter against the
 * applet code base. A relative path lands under the code base, and an absolute URL is used
 * unchanged.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui.HelpTool;

import java.net.MalformedURLException;
import java.net.URL;

/**
* Help tool that resolves the applet's help page against the code base.
*/
public final class HelpUrlProvider extends HelpTool {
	
	public HelpUrlProvider(MainFrame parent) {
		super(parent);
	}
	
	protected final String getHelpPath() {
		try {
			
			String path = Application.getAppletParameter("applet_help_page");
			URL helpUrl;
			return (helpUrl = new URL(Application.getCodeBase(), path)).toString();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

}
