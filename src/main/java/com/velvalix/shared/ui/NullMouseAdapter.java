package com.velvalix.shared.ui;

import java.awt.event.MouseAdapter;

/**
 * Mouse adapter that handles no events itself.
 **/
final class NullMouseAdapter extends MouseAdapter {

	/**
	 * All handlers are MouseAdapter's empty ones; the viewer is not kept.
	 */
	NullMouseAdapter(DocumentViewer viewer) { }

}
