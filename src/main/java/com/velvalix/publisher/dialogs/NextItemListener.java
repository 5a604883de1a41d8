package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.ContentPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Moves the preview forward to the next document in its history */
final class NextItemListener implements ActionListener {

    /** The preview whose history is walked */
    private PreviewDialog owner;

    NextItemListener(PreviewDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        // At the end of the history nothing changes.
        ContentPage doc = (ContentPage) owner.history.forward();
        if (doc != null) {
            owner.currentDocument = doc;
            owner.renderDocument(doc);
        }
    }
}
