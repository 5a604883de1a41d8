/*
 * Shows a progress bar, 80 wide by preference, at index 0 of the frame's panel when installed. The
 * tool observes the document store for type 2 from construction on, so every type-2 update queues
 * a SliderUpdateTask on the event thread, installed or not; other types are ignored.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ActiveSetTracker;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import javax.swing.SwingUtilities;

public final class ProgressTool implements Tool, RowUpdateListener {

    private MainFrame framework;
    SizedProgressBar progress;
    ActiveSetTracker progressSource;

    public ProgressTool(MainFrame mainframe) {
        // A null frame fails this assertion before the store is read.
        Asserts.assertWithMessage(mainframe != null, null);
        framework = mainframe;
        progress = new SizedProgressBar();
        progress.preferredWidth = 80;
        progressSource = framework.getDocumentStore();
        progressSource.addObserver(this, 2);
    }

    public final String getName() {
        return "ProgressTool";
    }

    public final void install() {
        framework.addToPanelAt(progress, false, 0);
    }

    public final void uninstall() {
        // The bar is removed from the side panel, while the store registration stays.
        framework.removeFromSidePanel(progress);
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
            SwingUtilities.invokeLater(new SliderUpdateTask(this));
        }
    }
}
