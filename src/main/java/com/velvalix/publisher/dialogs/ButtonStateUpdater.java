package com.velvalix.publisher.dialogs;

/** Enables the back and forward buttons of the preview by its history */
final class ButtonStateUpdater implements Runnable {

    private PreviewDialog owner;

    ButtonStateUpdater(PreviewDialog owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.backButton.setEnabled(owner.history.hasPrevious());
        owner.forwardButton.setEnabled(owner.history.hasNext());
    }
}
