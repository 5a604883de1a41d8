/*
 * Forwards any action to the time-slice dialog's OK button through doClick, so it behaves like
 * pressing OK.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NavigationModeClickListener
	implements ActionListener
{
	private TimeSliceDialog2 dialog;
	
	NavigationModeClickListener(TimeSliceDialog2 adaptee) {
		dialog = adaptee;
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.okButton.doClick();
	}
}
