package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Starts a worker thread when the button is pressed */
final class StartWorkerListener implements ActionListener {

    /** Reference to containing object */
    final PublishTool owner;

    /** Member object constructor */
    StartWorkerListener(PublishTool ownerTool) {
        this.owner = ownerTool;
    }

    /** Responds to the button push event by launching a new thread */
    public final void actionPerformed(ActionEvent beginEvent) {

        // Start the operation on a separate thread
        DeferredRunTask addProperties = new DeferredRunTask(this);
        // Each press builds and starts a new task. Nothing here prevents a second one while
        // another runs.
        addProperties.start();
    }
}
