package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.ui2.ItemListener2;
import com.velvalix.shared.ui2.TextEvent;

/**
 * Follows a link clicked in the preview. Only links to pages of the previewed set are followed;
 * any other link is ignored.
 */
final class DocumentLinkHandler implements ItemListener2 {

    /** The preview that shows the linked page */
    private PreviewDialog owner;

    DocumentLinkHandler(PreviewDialog owner) {
        this.owner = owner;
    }

    public final void itemAdded(TextEvent event) {
    }

    /** The HTML pane reports a followed link with itemRemoved */
    public final void itemRemoved(TextEvent event) {
        // Page names are kept in lower case, as getTerm looks them up.
        String name = event.getText().toLowerCase();
        if (owner.preview.hasTerm(name)) {
            ContentPage doc = owner.preview.getTerm(name);
            owner.history.add(doc);
            owner.currentDocument = doc;
            owner.renderDocument(doc);
        }
    }

    public final void itemsCleared() {
    }
}
