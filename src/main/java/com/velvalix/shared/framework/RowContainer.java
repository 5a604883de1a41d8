package com.velvalix.shared.framework;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Container for a linear row of chrome controls
 * The separator provides a groove to represent the control group.
 */
public final class RowContainer extends JComponent {
	public RowContainer() {
		// Lays children out left to right in the order they are added.
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
	}
}
