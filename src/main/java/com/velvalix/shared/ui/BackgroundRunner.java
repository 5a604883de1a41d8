package com.velvalix.shared.ui;

final class BackgroundRunner extends Thread {

    BackgroundRunner(ActionDialogListener owner) {
        super();
        this.owner = owner;
	}

    public final void run() {
        // Exports the current documents with the main frame as the dialog parent, on the thread
        // that calls run.
        owner.exportTool.exportCurrent(owner.exportTool.frame);
	}

    private ActionDialogListener owner;
}
