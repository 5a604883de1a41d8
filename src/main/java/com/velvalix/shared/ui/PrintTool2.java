/*
 * Adds print items to menu 0 under the PRINT key: a print-document item, only outside debug mode,
 * and a print-map item, both disabled at first. attach enables the map item and registers this
 * tool with the project and its cache; update then enables the document item only while the
 * project is interactive and the cache's current panel is in display mode 1. Choosing a command
 * other than PRINT_DOCUMENT starts a print job on a new thread with a progress item advanced half
 * way.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public final class PrintTool2 implements Tool, RowUpdateListener,
        ActionListener {

    private MainFrame framework = null;
    private JMenuItem printDocumentItem = null;
    private JMenuItem printMapItem = null;
    private boolean documentLoaded = false;
    private boolean viewReady = false;
    private Visualization currentView;
    private DocBrowserHistory resultsModel;

    public PrintTool2(MainFrame mainframe) {
        framework = mainframe;
    }

    public final void install() {
        Asserts.assertWithMessage(printDocumentItem == null,
                "PrintTool already installed.");

        // In debug mode printDocumentItem stays null, which uninstall and update check for.
        if (!Application.isDebug()) {
            // PRINT CURRENT DOCUMENT...
            printDocumentItem = new JMenuItem(Messages.getMessages().getString("Print_Current_Document..."));
            printDocumentItem.setActionCommand("PRINT_DOCUMENT");
            printDocumentItem.addActionListener(this);
            printDocumentItem.setEnabled(false);
            framework.addMenuItem(printDocumentItem, 0, "PRINT");
        }

        // PRINT MAP...
        printMapItem = new JMenuItem(Messages.getMessages().getString("Print_Map..."));
        printMapItem.setActionCommand("PRINT_VIEWPORT");
        printMapItem.addActionListener(this);
        printMapItem.setEnabled(false);
        framework.addMenuItem(printMapItem, 0, "PRINT");
    }

    public final void uninstall() {
        // The map item is the one always created, so it marks whether the tool is installed.
        Asserts.assertWithMessage(printMapItem != null,
                "PrintTool not installed.");
        if (printDocumentItem != null) {
            framework.removeMenuItem(printDocumentItem, 0,
                    "PRINT");
        }
        if (printMapItem != null) {
            framework.removeMenuItem(printMapItem, 0, "PRINT");
        }
        printDocumentItem = null;
        // Clearing both lets install pass its assertion again.
        printMapItem = null;
    }

    public final void setActive(boolean state) {
    }

    /**
     * Enables the map item and registers for updates from the project's view and its cache;
     * update handles both sources.
     */
    public final synchronized void attach(MapInfo mapinfo) {
        SwingHelper.setEnabledLater((Component) printMapItem, true);
        // The project itself is the Visualization that update tests for, and its cache the
        // DocBrowserHistory.
        currentView = MainFrame.getProject();
        resultsModel = currentView.getCache();
        resultsModel.addObserver(this, 1);
        currentView.addObserver(this, 1048576);
    }

    public final synchronized void activate() {
        if (printMapItem != null) {
            SwingHelper.setPairEnabledLater(printDocumentItem, printMapItem,
                    false);
        }
    }

    public final void release() {
    }

    public final void refresh() {
    }

    public final synchronized void update(int type, Object source) {
        if (source instanceof Visualization) {
            // Each source updates only its own flag; the other keeps the value from its last
            // update, starting false.
            documentLoaded = currentView.isInteractive();
        } else {
            if (source instanceof DocBrowserHistory) {
                ParentPanel state = (ParentPanel) resultsModel.current();
                // True only for a non-null panel in display mode 1: a null panel or mode 2 gives
                // false.
                viewReady = state == null || state.getDisplayMode() != 1 ? false
                        : true;
            } else {
                Asserts.assertWithMessage(false, "Unknown update..");
            }
        }
        boolean enable = viewReady && documentLoaded;
        // A change is posted only when the item exists and the wanted state differs from its
        // current state.
        if (printDocumentItem != null && enable != printDocumentItem.isEnabled()) {
            SwingHelper.setEnabledLater((Component) printDocumentItem, enable);
        }
    }

    public final String getName() {
        return "PrintTool";
    }

    public final void actionPerformed(ActionEvent event) {
        // Only PRINT_DOCUMENT is passed over, so the map item's PRINT_VIEWPORT starts the job.
        if (!event.getActionCommand().equals("PRINT_DOCUMENT")) {
            MainFrame.openFile(Messages.getMessages().getString("Initializing_Printing_Services"));
            ProgressItem progressitem = MainFrame.getInstance().getDocumentStore().addItem();
            // The progress item is advanced by 0.5 before the job thread starts.
            progressitem.advance(0.5D);
            Thread printjobthread = new Thread(new PrintJobRunnable(this, progressitem));
            printjobthread.start();
        }
    }
}
