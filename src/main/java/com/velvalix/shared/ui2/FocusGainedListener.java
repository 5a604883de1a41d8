/*
 * When the listened component gains focus, focus is handed on to the view of the layout's top
 * frame.
 */
package com.velvalix.shared.ui2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusGainedListener extends FocusAdapter
{
	private Layout pane_;
	
	FocusGainedListener(Layout pane_)
	{
		this.pane_ = pane_;
	}

	@Override
	public final void focusGained(FocusEvent e) 
	{
		pane_.getTopFrame().getView().requestFocus();
	}
	
	
}
