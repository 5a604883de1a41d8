package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.ContentPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Moves the preview back to the previous document in its history */
final class PreviousItemListener implements ActionListener {

    /** The preview whose history is walked */
    private PreviewDialog owner;

    PreviousItemListener(PreviewDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        // At the start of the history nothing changes.
        ContentPage doc = (ContentPage) owner.history.back();
        if (doc != null) {
            owner.currentDocument = doc;
            owner.renderDocument(doc);
        }
    }
}
