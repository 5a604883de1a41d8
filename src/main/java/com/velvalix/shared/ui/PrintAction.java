/*
 * On any action, asks the MainFrame instance for the view named "PrintTool"; the viewer passed to
 * the constructor is not kept.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.framework.MainFrame;

final class PrintAction implements ActionListener {
    PrintAction(DocumentViewer owner) {
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MainFrame.getInstance().findView("PrintTool");
    }
}
