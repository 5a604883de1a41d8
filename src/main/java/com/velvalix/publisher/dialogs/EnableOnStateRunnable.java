/*
 * Runnable that activates the label panel while the application's interaction mode is 2 and
 * deactivates it in any other mode.
 */
package com.velvalix.publisher.dialogs;

final class EnableOnStateRunnable implements Runnable
{
	private LabelEditorTool owner;

	EnableOnStateRunnable( LabelEditorTool owner )
	{
		this.owner = owner;
	}

	public final void run()
	{
		if (owner.app.getInteractionMode() == 2)
		{
			owner.labelPanel.setActive( true );
		}
		else
		{
			owner.labelPanel.setActive( false );
		}
	}
}
