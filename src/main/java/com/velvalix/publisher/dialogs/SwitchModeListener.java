package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches between label and standard mode
 */
final class SwitchModeListener implements ActionListener {
	/**
	 * Remembers the context.
	 */
	private PublishSetupDialog owner;
	
	/**
	 * Remembers the owner.
	 * @param owner	The context.
	 */
	SwitchModeListener(PublishSetupDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Flips to standard mode
	 * @param ae	The action event.
	 */
	public final void actionPerformed(ActionEvent ae) {
		/* ONLY ON A CHANGE OF MODE */
		if (owner.featureMode != 1) {
			/* SWITCH MODE */
			owner.featuresFrameLabel.setLabelFor(owner.customRadio);
			// Mode 1 is set only on an actual change. This avoids refreshing the feature list when
			// the mode is already 1.
			owner.featureMode = 1;
			/* REFRESH */
			owner.refreshFeatureList();
			owner.updateFeatureButtons();
		}	
	}
}
