package com.velvalix.publisher.dialogs;

import java.awt.Component;

/** Enables or disables a set of the selection tool's controls on the event thread */
final class ComponentEnabler implements Runnable {
	private SelectionTool owner;
	private Component[] components;
	private boolean enabled;

	ComponentEnabler(SelectionTool owner, Component[] components, boolean enabled) {
		this.owner = owner;
		this.components = components;
		this.enabled = enabled;
	}

	public final void run() {
		for (int i = 0; i < this.components.length; i++) {
			this.components[i].setEnabled(this.enabled);
		}
	}
}
