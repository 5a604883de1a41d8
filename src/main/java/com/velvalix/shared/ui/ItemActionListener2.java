package com.velvalix.shared.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Back button: moves to the previous context in the viewer's history.
 */
final class ItemActionListener2 implements ActionListener {
    private DocumentViewer owner;

    ItemActionListener2(DocumentViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.showAllDocs();
    }
}
