package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.DocGroup;

/** Opens the group properties dialog for a group */
final class OpenDocumentTask implements Runnable {

    /** Reference to the parent dialog */
    private GroupDialog owner;

    /** Which group will be displayed in the Properties Editor */
    final DocGroup entry;

    /** Constructor from scratch */
    OpenDocumentTask(GroupDialog parent, DocGroup group) {
        owner = parent;
        entry = group;
    }

    /** Displays the group properties */
    public final void run() {
        // OK and Cancel listeners are attached before setVisible(true), so they are in place for
        // the first click.
        GroupPropertiesDialog view = owner.showGroupProperties(entry, true);
        view.addOkListener(new ApplyAndCloseAction(this, view));
        view.addCancelListener(new CloseWithRevertAction(this, view));
        view.setVisible(true);
    }
}
