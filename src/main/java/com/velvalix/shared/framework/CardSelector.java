package com.velvalix.shared.framework;

import com.velvalix.shared.ui2.BorderedButton;

import javax.swing.ButtonModel;

/**
 * Forces the CardLayout to switch to the appropriate card.
 * Synchronizes the button states.
 */
final class CardSelector implements Runnable {
	private ViewerHost card;
	private NavigationBar owner;

	CardSelector(NavigationBar navBar, ViewerHost viewerHost) {
		owner = navBar;
		card = viewerHost;
	}

	public void run() {
		// Cards are keyed by getName of the viewer host.
		owner.cardLayout.show(owner.cardPanel, card.getName());
		// update the state of the button if the card was switched some other way
		BorderedButton bouton = (BorderedButton) owner.pageButtons.get(card);
		ButtonModel model = bouton.getModel();
		// Selects only when unselected, which avoids firing a redundant change event.
		if (!model.isSelected()) {
			model.setSelected(true);
		}
	}
}
