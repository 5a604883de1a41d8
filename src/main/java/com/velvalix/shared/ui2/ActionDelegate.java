package com.velvalix.shared.ui2;

import com.velvalix.shared.command.Command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The cancel button of a ProgressDialog: cancels the command the dialog follows.
 */
final class ActionDelegate implements ActionListener {
    private ProgressDialog owner;
    private Command command;

    ActionDelegate(ProgressDialog owner, Command command) {
        this.owner = owner;
        this.command = command;
    }

    public final void actionPerformed(ActionEvent e) {
        command.cancel();
    }
}
