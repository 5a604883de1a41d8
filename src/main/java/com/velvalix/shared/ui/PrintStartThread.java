/*
 * Runs the listener's find dialog's findNext on this thread rather than on the event thread.
 */
package com.velvalix.shared.ui;

final class PrintStartThread extends Thread {

    private StartWorkerListener listener;

    PrintStartThread(StartWorkerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.dialog.findNext();
    }
}
