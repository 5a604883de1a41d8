package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.settings.OptionsDialog;
import com.velvalix.shared.ui2.Asserts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Owns Tools > Options, which shows the options dialog over the application's preferences; the
 * dialog itself applies the changes through an OptionsTask.
 */
public final class PreferenceTool implements Tool, ActionListener {

    private MainFrame framework;
    private JMenuItem optionsItem;
    private OptionsDialog optionsDialog;

    public PreferenceTool(MainFrame mainframe) {
        Asserts.assertWithMessage(mainframe != null, null);
        framework = mainframe;
    }

    public final void install() {
        Asserts.assertWithMessage(optionsItem == null, "PreferenceTool already installed.");
        optionsItem = new JMenuItem(Messages.getMessages().getString("Options"));
        optionsItem.setMnemonic('O');
        optionsItem.addActionListener(this);
        framework.addMenuItem(optionsItem, 2, "TOOLS_OPTIONS");
    }

    public final void uninstall() {
        framework.removeMenuItem(optionsItem, 2, "TOOLS_OPTIONS");
        optionsItem = null;
        if (optionsDialog != null) {
            optionsDialog.dispose();
            optionsDialog = null;
        }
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

    public final String getName() {
        return "PreferenceTool";
    }

    public final void actionPerformed(ActionEvent event) {
        // The dialog is built on first use and reused; setVisible reloads its values each time.
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(framework, Application.getPreferenceData());
        }
        optionsDialog.setVisible(true);
    }
}
