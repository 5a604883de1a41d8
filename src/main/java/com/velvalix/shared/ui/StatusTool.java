package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.LabeledHolder;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import javax.swing.JLabel;

/**
 * Shows the frame's current status message in the bottom panel; every label change of the
 * message log (type 2) is copied to it on the event thread.
 */
public final class StatusTool implements Tool, RowUpdateListener {

    private MainFrame framework;
    private JLabel statusLabel;
    private LabeledHolder messageLog;

    public StatusTool(MainFrame mainframe) {
        Asserts.assertWithMessage(mainframe != null, null);
        framework = mainframe;
        statusLabel = new JLabel(" ");
        messageLog = framework.getMessageLog();
    }

    public final String getName() {
        return "StatusTool";
    }

    public final void install() {
        framework.addToPanelAt(statusLabel, false, 0);
        messageLog.addObserver(this, 2);
    }

    public final void uninstall() {
        messageLog.removeObserver(this, 2);
        framework.removeFromSidePanel(statusLabel);
    }

    public final void setActive(boolean state) {
    }

    public final synchronized void attach(MapInfo mapinfo) {
    }

    public final synchronized void activate() {
    }

    public final void release() {
    }

    public final void refresh() {
    }

    public final void update(int type, Object source) {
        if (type == 2) {
            SwingHelper.setTextLater(statusLabel, messageLog.getLabel());
        }
    }
}
