/*
 * Repaints the owning DocumentTableModel's panel whenever run is called, on the calling thread.
 */
package com.velvalix.shared.ui;

final class RepaintRunnable implements Runnable {

    RepaintRunnable(DocumentTableModel owner) {
        this.owner = owner;
	}

    public final void run() {
        // repaint the owner's panel
        owner.panel.repaint();
	}
	
    private DocumentTableModel owner;
}
