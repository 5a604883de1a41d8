/*
 * Starts a new PrintStartThread on each action, which calls the dialog's findNext away from the
 * event thread.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartWorkerListener
        implements ActionListener {

    final FindDialog dialog;

    StartWorkerListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        (new PrintStartThread(this)).start();
    }
}
