package com.velvalix.shared.ui2;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the thumbnail of the label selected in a ThumbnailListPanel. The image for label i is the
 * file named by values[i], loaded the same way as the panel's initial image.
 */
final class ImageSelectionListener implements ListSelectionListener {
	private ThumbnailListPanel owner;

	ImageSelectionListener(ThumbnailListPanel owner) {
		this.owner = owner;
	}

	public final void valueChanged(ListSelectionEvent e) {
		int index = owner.list.getSelectedIndex();
		if (index >= 0 && index < owner.values.length) {
			owner.thumbnail.setIcon(new ImageIcon(owner.values[index]));
		}
	}
}
