package com.velvalix.shared.ui;

final class BackgroundRunner extends Thread {

    BackgroundRunner(ActionDialogListener owner) {
        super();
        this.owner = owner;
	}

    public final void run() {
        // Runs the dialog owner's execute on its target, on this background thread.
        owner.owner.execute(owner.owner.target);
	}

    private ActionDialogListener owner;
}
