package com.velvalix.shared.ui;

final class ReopenDialogRunnable implements Runnable {

    private TopicsPanel topicsPanel;

    ReopenDialogRunnable(TopicsPanel topicspanel) {
        topicsPanel = topicspanel;
    }

    public final void run() {
        // Enables the topics page in the side panel.
        topicsPanel.app.getSidePanelObject().setPageEnabled(topicsPanel, true);
    }
}
