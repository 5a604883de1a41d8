package com.velvalix.shared.ui;

final class ShowDialogRunnable implements Runnable {

    private TopicsPanel topicsPanel;

    ShowDialogRunnable(TopicsPanel topicspanel) {
        topicsPanel = topicspanel;
    }

    public final void run() {
        // Disables the topics page in the side panel.
        topicsPanel.app.getSidePanelObject().setPageEnabled(topicsPanel, false);
    }
}
