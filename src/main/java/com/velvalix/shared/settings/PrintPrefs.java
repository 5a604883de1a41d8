package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.FormPanel;

import java.util.Properties;

/** Contains preferences which control how maps are printed. */
public final class PrintPrefs extends Preferences {

	private boolean printShading;

	public PrintPrefs(Properties props) {
		super(props);
		load();
	}

	/**
	 * Returns the user friendly name of this object. Implements the 'getName()'
	 * method of the 'Preferences' class. The name is used to determine the
	 * section of the 'properties' table that is associated with this object.
	 */
	@Override
	public final String getName() {
		return "Print";
	}

	/**
	 * Implements the 'createPanel()' method of the 'Preferences' class.
	 * Displays a panel which lets the user set the 'printShading' preference.
	 */
	@Override
	public final FormPanel createPanel() {
		//
		// create our GUI
		//
		FormPanel form = null;

		form = new FormPanel(Messages.getMessages().getString("Print"));

		form.beginGroup(Messages.getMessages().getString("Printing_Options"));
		// The qualified key becomes "Print.PRINT_SHADING", which matches the key used by load()
		// and save().
		form.addCheckBox(Messages.getMessages().getString("Print_Shading_&_Ligting_Effects"), printShading, qualifyKey("PRINT_SHADING"));
		form.endGroup();
		return form;
	}

	/**
	 * Returns true if the 'shading' effect should appear on a map that is
	 * printed. Defaults to true when no setting is stored.
	 */
	public final boolean isPrintShading() {
		return printShading;
	}

	/**
	 * Sets the 'printShading' flag and notifies observers when it changes.
	 */
	public final void setPrintShading(boolean print) {
		// Event 2 fires only on a real change.
		if (print != printShading) {
			printShading = print;
			fireChange(2);
		}
	}

	/** Reads the given property table, and sets our values accordingly. */
	@Override
	public final void load() {
		super.load();

		// A missing key defaults to true, and any value other than exactly "TRUE" is false. The
		// field starts false, so the first load fires an event whenever the result is true.
		setPrintShading(getProperty("PRINT_SHADING") == null ? true : getProperty("PRINT_SHADING").equals("TRUE"));
	}

	/** Saves our preferences into the properties table. */
	@Override
	public final void save() {
		super.save();

		setProperty("PRINT_SHADING", printShading ? "TRUE" : "FALSE");
	}
}
