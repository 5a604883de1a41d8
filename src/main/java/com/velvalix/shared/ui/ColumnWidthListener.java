/*
 * Forwards width changes to the viewer. A property event named exactly "columWidth" has its new
 * value cast to Integer and passed to the viewer's date column update, and events with any other
 * name are ignored.
 */
package com.velvalix.shared.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ColumnWidthListener implements PropertyChangeListener {
    private DocumentViewer owner;

    ColumnWidthListener(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if(event.getPropertyName().equals("columWidth")) {
            Integer newValue = (Integer) event.getNewValue();
            owner.updateDateColumnWidth(newValue);
        }
    }
}
