package com.velvalix.shared.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Focus grabbing "Action" listener for an accelerated component.
 */
final class FocusGrabListener implements ActionListener
{
	private MnemonicLabel owner;

	FocusGrabListener(MnemonicLabel owner)
	{
		this.owner = owner;
	}

	/**
	 * Does nothing without an enabled target; grabFocus ignores the target's request-focus-enabled
	 * flag.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		//[branch 'valid component' && 'activated component']
		if (owner.target != null && owner.target.isEnabled())
			owner.target.grabFocus();
	}

}
