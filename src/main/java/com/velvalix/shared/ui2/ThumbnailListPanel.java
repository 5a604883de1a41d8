/*
 * Shows a titled list of labels beside a titled thumbnail image in a two-column GridBag layout,
 * and exposes the list selection as its label. Selection changes go to an ImageSelectionListener
 * given this panel, which can reach the list, thumbnail and values fields through package access.
 */
package com.velvalix.shared.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public final class ThumbnailListPanel extends JPanel implements Labeled {
   
 	String[] values;

   	JList list;
   
	JLabel thumbnail;
   
	public ThumbnailListPanel(String title0, String[] labels, String title1, String[] values) {
	
		/* initialize */
		this.values = null;
		this.list = null;
		this.thumbnail = null;

		this.values = values;
		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		// One constraints object is reused, so each field is set again before every setConstraints
		// call; any field left alone would keep the value set for the previous component.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
      	
		JLabel label = new JLabel(title0);
		gridBagConstraints.gridx = 0;
      	gridBagConstraints.gridy = 0;
      	gridBagConstraints.weightx = 0.0;
      	gridBagConstraints.weighty = 0.0;
      	gridBagConstraints.insets = new Insets(0, 5, 0, 0);
      	// Fill 2 is HORIZONTAL, 1 is BOTH and 0 is NONE.
      	gridBagConstraints.fill = 2;
      	this.add(label);
      	gridBagLayout.setConstraints(label, gridBagConstraints);
     
		list = new JList(labels);
      	// BevelBorder type 1 is LOWERED.
      	list.setBorder(new BevelBorder(1));
      	gridBagConstraints.gridx = 0;
      	gridBagConstraints.gridy = 1;
      	// Only the list takes weight, so all extra space goes to it and the thumbnail keeps its
      	// image size.
      	gridBagConstraints.weightx = 1.0;
      	gridBagConstraints.weighty = 1.0;
      	gridBagConstraints.insets = new Insets(0, 5, 5, 10);
      	gridBagConstraints.fill = 1;
      	this.add(list);
      	gridBagLayout.setConstraints(list, gridBagConstraints);
     
		label = new JLabel(title1);
      	gridBagConstraints.gridx = 1;
      	gridBagConstraints.gridy = 0;
      	gridBagConstraints.weightx = 0.0;
      	gridBagConstraints.weighty = 0.0;
      	gridBagConstraints.insets = new Insets(0, 5, 0, 5);
      	gridBagConstraints.fill = 2;
      	this.add(label);
      	gridBagLayout.setConstraints(label, gridBagConstraints);
      	// Starts with the image file "tnail.gif", resolved against the working directory.
      	thumbnail = new JLabel(new ImageIcon("tnail.gif"));
      	thumbnail.setBorder(new BevelBorder(1));
      	gridBagConstraints.gridx = 1;
      	gridBagConstraints.gridy = 1;
      	gridBagConstraints.weightx = 0.0;
      	gridBagConstraints.weighty = 0.0;
      	gridBagConstraints.insets = new Insets(0, 5, 5, 5);
      	gridBagConstraints.fill = 0;
      	this.add(thumbnail);
      	gridBagLayout.setConstraints(thumbnail, gridBagConstraints);
      	list.addListSelectionListener(new ImageSelectionListener(this));
 	
	}

	
	
	public final void setLabel(String key) {

		list.setSelectedValue(key, true);

	}
   
	public final String getLabel() {
    	
		// Returns null when nothing is selected.
		return (String)list.getSelectedValue();
 	
	}

}
