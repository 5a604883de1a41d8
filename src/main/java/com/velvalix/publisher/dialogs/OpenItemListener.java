package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.ContentPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows the main page of the preview again (the home button) */
final class OpenItemListener implements ActionListener {

    /** The preview to go home in */
    private PreviewDialog owner;

    OpenItemListener(PreviewDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        // The main page is the one named by the query text, as in showPreview. It is added to the
        // history like a followed link.
        ContentPage doc = owner.preview.getTerm(owner.preview.getQueryText());
        owner.history.add(doc);
        owner.currentDocument = doc;
        owner.renderDocument(doc);
    }
}
