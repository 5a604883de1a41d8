/*
 * Background thread that loads the topic references of a panel's current document and hands them
 * to the panel. It captures currentDoc, fetches topics through the project renderer, and applies
 * them under the panel's lock only if still not cancelled and the panel still shows that document,
 * so a stale load cannot overwrite newer state. It then notifies observers, posts event 8 and
 * clears docLoader.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;

final class LoadThread extends Thread {
    private volatile boolean cancelled;
    private ParentPanel owner;

    LoadThread(ParentPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void start() {
        // cancelled is reset here, so a cancel made before start has no effect.
        this.cancelled = false;
        ++ParentPanel.counter;
        super.start();
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void run() {
        if (!this.cancelled) {
            if (this.owner.currentDoc == -1) {
                this.owner.setSideDocs(new ItemRef[0]);
            } else {
                // Captured so the check under the lock can tell whether the panel moved to another
                // document during the fetch.
                final int doc = this.owner.currentDoc;
                ItemRef[] topics = MainFrame.getProject().getRenderer().getLabel(doc).getTopics();
                synchronized (this.owner) {
                    if (!this.cancelled && this.owner.currentDoc == doc) {
                        this.owner.setSideDocs(topics);
                    }
                }
            }

            if (!this.cancelled) {
                this.owner.notifyObservers(8, this.owner.sideDocs);
                this.owner.postEvent(8);
                this.owner.docLoader = null;
            }

        }
    }
}
