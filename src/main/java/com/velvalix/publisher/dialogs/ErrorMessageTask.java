package com.velvalix.publisher.dialogs;

import javax.swing.JOptionPane;

/** Shows an exception's message to the user */
final class ErrorMessageTask implements Runnable {

    /** The exception to display to the user */
    private Exception error;

    /** We'll need to use this window as the parent for the message */
    private PublishDialog owner;

    /** Member object constructor */
    ErrorMessageTask(PublishDialog ownerDialog, Exception theError) {
        this.owner = ownerDialog;
        this.error = theError;
    }

    /** Displays the exception message as a warning */
    public final void run() {
        // The owner's frame name is the title. getMessage may be null for exceptions built without
        // a message.
        JOptionPane.showMessageDialog(owner, error.getMessage(), owner.frame.getName(), JOptionPane.WARNING_MESSAGE);
    }
}
