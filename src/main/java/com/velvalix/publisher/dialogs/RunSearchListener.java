package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Runs the dialog's query while the dialog is marked busy */
final class RunSearchListener implements ActionListener {

    /** Reference back to the parent object */
    private PublishSetupDialog owner;

    /** Member object constructor */
    RunSearchListener(PublishSetupDialog ownerDialog) {
        this.owner = ownerDialog;
    }

    /** Calls the exportFeaturePages method on the parent dialog */
    public final void actionPerformed(ActionEvent timeRangeStartSelectEvent) {
        // Busy brackets exportFeaturePages, which runs on this event thread before busy is cleared.
        owner.lockGlassPane(true);
        PublishSetupDialog.exportFeaturePages(owner);
        owner.lockGlassPane(false);
    }
}
