package com.velvalix.shared.ui;

final class ShowDialogRunnable implements Runnable {

    private TopicsPanel topicsPanel;

    ShowDialogRunnable(TopicsPanel topicspanel) {
        topicsPanel = topicspanel;
    }

    public final void run() {
        // Hides the topics panel through the panel manager.
        topicsPanel.app.getPanelManager().setPanelVisible(topicsPanel, false);
    }
}
