/*
 * Runs on a separate thread: repaints the main frame, waits half a second, then queues
 * PrintDoneRunnable on the event thread. The PrintTool2 argument is not kept.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ProgressItem;

import javax.swing.SwingUtilities;

final class PrintJobRunnable implements Runnable {

    final ProgressItem progressItem;

    PrintJobRunnable(PrintTool2 printtool,
            ProgressItem progressitem) {
        progressItem = progressitem;
    }

    public final void run() {
        MainFrame mainframe = MainFrame.getInstance();
        mainframe.repaint();
        try {
            // An interrupt ends the wait early and is ignored, so the done task is still queued.
            Thread.sleep(500L);
        } catch (Exception exception) {
        }
        SwingUtilities.invokeLater(new PrintDoneRunnable(this));
    }
}
