/*
 * Selects the viewer's contour button and runs SwitchContextCommand with context 2. It acts only
 * when the button was not yet selected, so a second press sends no duplicate switch.
 */
package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SwitchContextCommand;
import com.velvalix.shared.framework.MainFrame;

final class ToggleOption2Action implements ActionListener {
    private DocumentViewer owner;

    ToggleOption2Action(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if(!owner.contourButton.isSelected()) {
            owner.contourButton.getModel().setSelected(true);
            MainFrame.runCommand((Command) (new SwitchContextCommand(2)));
        }
    }
}
