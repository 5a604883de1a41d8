/*
 * Forwards any action it receives to the owning dialog's default button through doClick, so
 * another control can fire that button.
 */
package com.velvalix.shared.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClickForwarder implements ActionListener {
   
	private BaseDialog owner;

   	
	ClickForwarder(BaseDialog owner) {
    
		this.owner = owner;
 	
	}

   
	public final void actionPerformed(ActionEvent e) {
    
		((BaseDialog) owner).m_defaultButton.doClick();
 	
	}

}
