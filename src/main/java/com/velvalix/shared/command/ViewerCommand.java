/*
 * Opens a document's original source in an external viewer on its own thread. It shows each step
 * in the status text and reports progress through the session when one exists. The document and
 * the cancellation flag come from the ViewOriginalDocumentCommand it holds. At the end, the
 * command leaves the CommandQueue pending list before the session is completed.
 */
package com.velvalix.shared.command;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ProgressItem;

/**
 *  Opens the original document in an external viewer application
 */
final class ViewerCommand extends SessionThread {
    private ViewOriginalDocumentCommand command;

    ViewerCommand(ViewOriginalDocumentCommand cmd, ProgressItem p) {
        super(p);
        command = cmd;
    }

    @Override
    public final void run() {
        if (!command.cancelled) {
            MainFrame.openFile(Messages.getMessages().getString("Getting_the_document..."));
            com.velvalix.shared.model.DocumentDataSource source;
            // A source type of -1 means no original is available. In that case the user only gets
            // a warning, and view is never called.
            if ((source = command.document.getOriginalDocument()).getSourceType() == -1) {
                JOptionPane.showMessageDialog(MainFrame.getInstance(), Messages.getMessages().getString("The_original_article_is_not_available"), MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
            }
            else {
                MainFrame.openFile(Messages.getMessages().getString("Starting_viewer_application..."));
                try {
                    source.view();
                    if (getSession() != null) {
                        getSession().advance(0.3);
                    }
                    MainFrame.openFile(Messages.getMessages().getString("Viewer_application_started."));
                }
                catch (java.lang.Exception exception) {
                    java.lang.System.out.println("Exception = " + exception);
                    // The error message names the document by inserting its title into the
                    // localized pattern.
                    java.lang.String message = MessageFormat.format(Messages.getMessages().getString("An_error_occurred_while_starting_the_viewer_application_for"), command.document.getTitle());
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), message, MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
                }
            }
            if (getSession() != null) {
                // This advance happens whether viewing succeeded, failed or was unavailable, but
                // only when the command was not cancelled.
                getSession().advance(0.7);
            }
        }
        // Removal comes before completion here, and it also runs for a cancelled command.
        CommandQueue.getInstance().removeCommand(command);
        if (getSession() != null) {
            getSession().complete();
        }
    }
}
