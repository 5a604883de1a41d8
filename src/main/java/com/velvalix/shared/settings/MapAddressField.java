package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Labeled;
import com.velvalix.shared.ui2.RowUpdateListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A textfield displaying the URL of the user's home map. There is also a button
 * which lets them set the home map to the map currently being visualized.
 */
final class MapAddressField extends JComponent implements Labeled, RowUpdateListener {

	/** Reference to the text field we are associated with. */
	JTextField textField;

	/** Handle to the button which sets the home map to the current map. */
	private JButton useCurrentMapButton;

	/** Standard constructor which sets up the GUI components. */
	public MapAddressField(HomeMapSettings prefs, String label) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		//
		// set up our text field
		//
		textField = new JTextField(label);
		textField.setAlignmentY(0.5F);
		add(textField);

		//
		// add some padding between the textfield and our button
		//
		add(Box.createHorizontalStrut(10));

		//
		// create the button which lets the user
		// set the home map to the current map.
		//
		useCurrentMapButton = new JButton(Messages.getMessages().getString("Use_Current_Map"));
		useCurrentMapButton.setAlignmentY(0.5F);
		useCurrentMapButton.setMnemonic('U');
		boolean enabled = MainFrame.getProject().isMapOpen();
		useCurrentMapButton.setEnabled(enabled);
		add(useCurrentMapButton);
		// Registers this field with the project for two event codes, so update() is called for
		// those events.
		MainFrame.getProject().addObserver(this, Integer.MIN_VALUE);
		MainFrame.getProject().addObserver(this, 1073741824);

		//
		// add a callback for the button
		//
		useCurrentMapButton.addActionListener(new MapButtonListener(this, prefs));

	}

	/** Enables/disables the map button when the user opens or closes maps. */
	public final void update(int event, Object priv) {
		boolean enabled = MainFrame.getProject().isMapOpen();
		useCurrentMapButton.setEnabled(enabled);
	}

	/** Returns the URL of the map store in the textfield. */
	public final String getLabel() {
		// An empty field is reported as "NULL", and setLabel() turns "NULL" back into empty, so
		// the stored value round-trips.
		if (textField.getText().equals(""))
			return "NULL";
		return textField.getText();
	}

	/** Sets the URL of the map store in the textfield. */
	public final void setLabel(String val) {
		if (val == null || val.equals("NULL"))
			textField.setText("");
		else
			textField.setText(val);
	}

}
