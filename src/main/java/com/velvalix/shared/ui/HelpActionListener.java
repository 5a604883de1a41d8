/*
 * Opens help on each action: outside debug mode it submits a HelpDocumentCommand for the path
 * given at construction; in debug mode it shows a page named by applet parameters. The HelpTool
 * argument is not stored.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.command.HelpDocumentCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

final class HelpActionListener
        implements ActionListener {

    private String helpPath;

    public HelpActionListener(HelpTool helptool, String helppath) {
        helpPath = helppath;
    }

    public final void actionPerformed(ActionEvent event) {
        if (!Application.isDebug()) {
          	HelpDocumentCommand command = new HelpDocumentCommand(helpPath);
			MainFrame.getCommands().submit(command);
        } else {
            try {
              // The target defaults to _blank; the page, resolved against the code base, has no
              // default, and a malformed URL only prints a stack trace.
              String target = Application.getAppletParameter("applet_help_target", "_blank");
              String page = Application.getAppletParameter("applet_help_page");
              URL url = new URL(Application.getCodeBase(), page);
              Application.getAppletContext().showDocument(url, target);
			  return;
            } catch (MalformedURLException exception) {
              exception.printStackTrace();
			  return;
			}
        }
    }
}
