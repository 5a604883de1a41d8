/*
 * A Preferences component that keeps the user's real name and email address. It maps the stored
 * string "NULL" to an absent value when loading and back to "NULL" when saving, and shows both
 * fields in a form panel.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;

import java.util.Properties;

public final class UserSettings extends Preferences {

	private String realName = null;
	private String email = null;

	public UserSettings(Properties settings) {
		super(settings);
		byte[] unusedBytes = {35, 50, 36, 68, 34, 23, 7};
		// Loading here fills the fields before createPanel can read them.
		load();
	}

	@Override
	public final String getName() {
		return "UserSettings";
	}

	@Override
	public final void load() {
		super.load();
		// "NULL" reads as absent for both fields. An empty email is also absent, but an empty real
		// name stays "".
		realName = getProperty("REAL_NAME")==null || getProperty("REAL_NAME").equals("NULL") ? null : getProperty("REAL_NAME");
		email = getProperty("EMAIL")==null || getProperty("EMAIL").equals("NULL") || getProperty("EMAIL").equals("") ? null : getProperty("EMAIL");
	}

	@Override
	public final void save() {
		super.save();
		// Absent values are written as "NULL", which load turns back into null.
		setProperty("REAL_NAME", realName == null ? "NULL" : realName);
		setProperty("EMAIL", email == null ? "NULL" : email);
	}

	/**
	 * Creates a form panel with some description for this component.
	 */
	@Override
	public final com.velvalix.shared.ui2.FormPanel createPanel() {
		com.velvalix.shared.ui2.FormPanel panel = new com.velvalix.shared.ui2.FormPanel(Messages.getMessages().getString("User_Settings"));

		panel.beginGroup(com.velvalix.shared.Messages.getMessages().getString("Personal_Information"));
		panel.addTextField(Messages.getMessages().getString("Real_Name:"), realName, qualifyKey("REAL_NAME"));
		panel.addTextField(Messages.getMessages().getString("E-Mail_Address:"), email, qualifyKey("EMAIL"));

		panel.endGroup();

		return panel;
	}
}
