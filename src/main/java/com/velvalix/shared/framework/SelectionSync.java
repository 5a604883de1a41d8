/*
 * Change listener that shows or hides the owner's overview to match the source button, then copies
 * that selection to the east toggle, the south toggle and the zoom-pan item. Each one is set only
 * when it differs, which stops the echo when this listener is also attached to them.
 */
package com.velvalix.shared.framework;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SelectionSync implements ChangeListener {
	private MainFrame owner;

	SelectionSync(MainFrame mainFrame) {
		owner = mainFrame;
	}

	public void stateChanged(ChangeEvent changeEvent) {
		AbstractButton bouton = (AbstractButton)changeEvent.getSource();
		boolean flag = bouton.isSelected();
		owner.overview.setVisible(flag);
		if (owner.eastToggle.isSelected() != flag) {
			owner.eastToggle.setSelected(flag);
		}
		if (owner.southToggle.isSelected() != flag) {
			owner.southToggle.setSelected(flag);
		}
		if(owner.zoomPanItem.isSelected() != flag) {
			owner.zoomPanItem.setSelected(flag);
		}
	}
}
