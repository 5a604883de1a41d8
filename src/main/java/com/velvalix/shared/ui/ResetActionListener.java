/*
 * Each action passes the stored help tool to HelpTool.access$000; the event itself is not read.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener
        implements ActionListener {

    private HelpTool helpTool;

    ResetActionListener(HelpTool helptool) {
        helpTool = helptool;
    }

    public final void actionPerformed(ActionEvent event) {
        HelpTool.access$000(helpTool);
    }
}
