/*
 * Action listener that disposes the given TimeSliceDialog2 whenever its action fires, such as a
 * button press.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeActionListener implements ActionListener
{
	private TimeSliceDialog2 dialog;

	DisposeActionListener( TimeSliceDialog owner, TimeSliceDialog2 dialog )
	{
		this.dialog = dialog;
	}

	public final void actionPerformed( ActionEvent e )
	{
		dialog.dispose();
	}
}
