package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;

/**
 * Loads the owner document's topics as side documents on a background thread. cancel() takes
 * effect only at the checks between steps.
 */
final class LoadThread extends Thread {
    private boolean cancelled;
    private DocBrowserState owner;

    LoadThread(DocBrowserState owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void start() {
        this.cancelled = false;
        // Counted on every start, before the thread runs.
        ++DocBrowserState.instanceCount;
        super.start();
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void run() {
        if (!this.cancelled) {
            // A docId of -1 means no document, so the side documents become an empty array.
            if (this.owner.docId == -1) {
                DocBrowserState.setSideDocs(this.owner, new ItemRef[0]);
            } else {
                ItemRef[] topics = MainFrame.getProject().getLabelTable().getLabel(this.owner.docId).getTopics();
                if (!this.cancelled) {
                    DocBrowserState.setSideDocs(this.owner, topics);
                }
            }

            if (!this.cancelled) {
                DocBrowserState.postMessage(this.owner, 8, this.owner.sideDocs);
                DocBrowserState.notifyListeners(this.owner, 8);
                DocBrowserState.requestSideDocs(this.owner, null);
            }

        }
    }
}
