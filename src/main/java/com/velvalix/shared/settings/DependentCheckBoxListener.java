/*
 * Keeps one check box usable only while another is ticked: each action enables the dependent box
 * to match the controller, and unticking the controller also clears the dependent box's tick.
 */
package com.velvalix.shared.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class DependentCheckBoxListener implements ActionListener {
   
	private JCheckBox dependentBox;

   	private JCheckBox controllerBox;

   
	DependentCheckBoxListener(GridSettings outer, JCheckBox dependentBox, JCheckBox controllerBox) {
    
		this.dependentBox = dependentBox;
      	this.controllerBox = controllerBox;
   
	}

   
	public final void actionPerformed(ActionEvent actionEvent) {
   
		dependentBox.setEnabled(controllerBox.isSelected());
      	if (!controllerBox.isSelected())
        	dependentBox.setSelected(false);
 
	}

}
