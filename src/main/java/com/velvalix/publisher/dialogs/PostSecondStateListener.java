/*
 * Action listener that puts the application into interaction mode 2 through a SetModeCommand. It
 * skips the command when mode 2 is already active.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.command.SetModeCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PostSecondStateListener implements ActionListener
{
	private LabelEditorTool owner;

	PostSecondStateListener( LabelEditorTool owner )
	{
		this.owner = owner;
	}

	public final void actionPerformed( ActionEvent e )
	{
		// The check avoids running a redundant mode command.
		if (owner.app.getInteractionMode() != 2)
		{
			MainFrame.runCommand(new SetModeCommand(2));
		}
	}
}
