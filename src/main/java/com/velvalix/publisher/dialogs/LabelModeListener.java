package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for selection of Label mode.
 */
final class LabelModeListener implements ActionListener {
	/**
	 * Remembers the context.
	 */
	private PublishSetupDialog owner;
	
	/**
	 * Creates the listener.
	 * @param owner The dialog.
	 */
	LabelModeListener(PublishSetupDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Reacts to the button click
	 * @param ae	the event
	 */
	public final void actionPerformed(ActionEvent ae) {
		/* ONLY ON A CHANGE OF MODE */
		if (owner.featureMode != 0) {
			/* SWITCH MODE */
			owner.featuresFrameLabel.setLabelFor(owner.standardRadio);
			// Mode 0 is set only when the mode actually changes. Repeated clicks do not reload the
			// feature list or reset the buttons.
			owner.featureMode = 0;
			/* RELOAD DATA */
			owner.refreshFeatureList();
			owner.updateFeatureButtons();
		}	
	}
}
