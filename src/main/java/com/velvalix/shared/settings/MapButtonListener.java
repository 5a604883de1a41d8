package com.velvalix.shared.settings;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Implements the 'ActionListener' of a button which lets the user set the home
 * map to the map they are currently visualizing.
 */
final class MapButtonListener implements ActionListener {

	/** Reference to the text field we are associated with. */
	private MapAddressField mapField = null;

	MapButtonListener(MapAddressField field, HomeMapSettings mapPrefs) {
		mapField = field;
	}

	/**
	 * Fills in the home map textfield with the map that is currently opened,
	 * or clears it when no map is open.
	 */
	public final void actionPerformed(ActionEvent e) {
		Visualization project = MainFrame.getProject();
		// With no open map the field is cleared, and getLabel() then reports "NULL".
		if (!project.isMapOpen()) {
			mapField.textField.setText("");

		} else {
			JTextField textField = mapField.textField;
			String host = project.getOpenMapName();
			int port = project.getOpenDisclosure();
			MapInfo map = project.getMapInfo();
			Asserts.assertWithMessage(host != null && port != -1 && map != null, "host = " + host + ", port = " + port + ", map = " + map);
			String path = "map://" + host;
			if (port != 4911)
				path += ":" + port;
			path += "/" + map.getPath();
			textField.setText(path);
		}
	}

}
