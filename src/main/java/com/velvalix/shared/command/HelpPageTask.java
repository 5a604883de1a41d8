/*
 * Shows a help page in a viewer from a session thread: the command's document name picks a web or
 * local file source, failures become user messages, and cleanup always follows.
 */
package com.velvalix.shared.command;

import java.io.File;

import javax.swing.JOptionPane;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.FrameworkException2;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocumentDataSource;
import com.velvalix.shared.model.ProgressItem;

final class HelpPageTask extends SessionThread {
  private HelpDocumentCommand page = null;

  HelpPageTask(HelpDocumentCommand page, ProgressItem tracker) {
    super(tracker);
    this.page = page;
  }

  @Override
  public final void run() {
    try {
      DocumentDataSource dac;

      // A name starting with "http" is passed on as a string; any other name is opened as a local
      // file path.
      if (page.documentName.startsWith("http")) {
        dac = new DocumentDataSource("text/html", page.documentName);
      } else {
        dac = new DocumentDataSource("text/html", new File(page.documentName));
      }

      dac.resetCommandMap(false);
      dac.markModified(true);
      dac.openInViewer("Help");

    } catch (FrameworkException2 fe) {
      JOptionPane.showMessageDialog(MainFrame.getInstance(),
          Messages.getMessages().getString("You_must_have_a_default_web_browser_installed_in_order_to_view_the_ThemeReader_help_pages."),
          MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
    } catch (Exception e) {
      MainFrame.openFile(Messages.getMessages().getString("An_error_occurred_when_displaying_help_information."));
      System.out.println("Exception = " + e);
    } finally {
      // This runs on success and on both failure paths, so the command always leaves the queue and
      // any session present is completed.
      CommandQueue.getInstance().removeCommand(page);

      if (getSession() != null) {
        getSession().complete();
      }
    }
  }
}
