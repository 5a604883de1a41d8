/*
 * Starts a new OwnerRunner thread built on this listener for each action, so repeated clicks can
 * run several threads at once.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartThreadListener
        implements ActionListener {

    final FindTool findTool;

    StartThreadListener(FindTool findtool) {
        findTool = findtool;
    }

    public final void actionPerformed(ActionEvent event) {
        OwnerRunner thread = new OwnerRunner(this);
        thread.start();
    }
}
