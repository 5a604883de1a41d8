package com.velvalix.shared.ui;

final class ReopenDialogRunnable implements Runnable {

    private TopicsPanel topicsPanel;

    ReopenDialogRunnable(TopicsPanel topicspanel) {
        topicsPanel = topicspanel;
    }

    public final void run() {
        // Shows the topics panel through the panel manager.
        topicsPanel.app.getPanelManager().setPanelVisible(topicsPanel, true);
    }
}
