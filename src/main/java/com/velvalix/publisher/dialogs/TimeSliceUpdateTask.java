package com.velvalix.publisher.dialogs;

/**
 * Applies a state update to the selection tool in the AWT queue
 */
final class TimeSliceUpdateTask implements Runnable {
	
	/**
	 * Controls the update
	 */
	private int mode;
	
	/**
	 * The new enabled state
	 */
	private boolean enabled;
	
	/**
	 * The new state
	 */
	private com.velvalix.shared.model.ParentPanel state;
	
	/**
	 * The tool
	 */
	private SelectionTool2 owner;
	
	/**
	 * Sets the context
	 */
	TimeSliceUpdateTask(SelectionTool2 owner, int mode, boolean enabled, com.velvalix.shared.model.ParentPanel state) {
		this.owner = owner;
		this.mode = mode;
		this.enabled = enabled;
		this.state = state;
	}
	
	/**
	 * Sets the new state
	 */
	public final void run() {
		/* SET MODE */
		switch (mode) {
			// Only mode 5 forces the selection button on. Other modes leave its selection as is.
			case 5:
				// Set the selection mode button on the selection tool
				owner.selectionButton.getModel().setSelected(true);
		}
		/* SET INTERNALS */
		owner.selectionButton.setEnabled(enabled);
		// The enabled state and the button update apply for every mode, including mode 5.
		owner.updateButton(state);
	}
}
