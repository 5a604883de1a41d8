/*
 * Reports the end of a map load: on any update from a ProgressItem it shows a status message with
 * the map's name and id, unsubscribes from that item, fires an owner event and closes the
 * framework.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.text.MessageFormat;

/**
 * Listener for map loading progress.
 */
final class MapLoadListener implements RowUpdateListener {
    /** The owning Visualization. */
    private Visualization owner = null;

    /** Constructor. */
    MapLoadListener(Visualization context) {
        owner = context;
    }

    public final void update(int eventCode, Object o) {
        // Without map info the update is ignored and the listener stays subscribed, so a later
        // update can still finish the load.
        if (owner.getMapInfo() == null) {
            return;
        }
        MainFrame
                .openFile(MessageFormat.format(Messages.getMessages().getString("Done_loading_map"),
                        new Object[] { owner.getMapInfo().getName(), new Integer(owner.mapId) }));
        ((ProgressItem) o).removeObserver(this); // remove this listener
        owner.fireEvent(262144, owner);
        MainFrame.closeFramework();
    }
}
