package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Forward button: moves to the next context in the viewer's history.
 */
final class ItemActionListener implements ActionListener {
    private DocumentViewer owner;

    ItemActionListener(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.showRelevantDocs();
    }
}
