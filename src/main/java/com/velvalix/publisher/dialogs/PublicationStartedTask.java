package com.velvalix.publisher.dialogs;

import javax.swing.JOptionPane;

/** Tells the user that the map publication has started */
final class PublicationStartedTask implements Runnable {

    /** The parent dialog, used as the owner of the message */
    private PublishDialog owner;

    /** Member object constructor */
    PublicationStartedTask(PublishDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Shows the information message */
    public final void run() {
        // Informational only. The owner's frame name becomes the title, and the call blocks until
        // the message is dismissed.
        JOptionPane.showMessageDialog(owner, com.velvalix.publisher.Messages.getMessages().getString("The_map_publication_has_started"),  //$NON-NLS-1$
                                      owner.frame.getName(), JOptionPane.INFORMATION_MESSAGE);
    }
}
