package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.FormPanel;
import com.velvalix.shared.ui2.ThumbnailListPanel;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** Sets the user's preferences related to the look and feel of the application. */
public final class AppearancePrefs extends Preferences {

	/**
	 * schemeNames and schemeImages are parallel arrays of equal length, where image i is name i
	 * plus ".gif".
	 */
	private String colorScheme;
	private ColorScheme scheme;
	private String schemeNames[];
	private String schemeImages[];
	private boolean usePublisherColors;

	static {
		String defaultNames[] = new String[] { "Mountains", "Volcanic" };
		String defaultImages[] = new String[] { "tnail.gif", "tnail2.gif" };
	}

	public AppearancePrefs(Properties props) {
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
		return "Appearance";
	}

	/**
	 * Creates a GUI panel for this category of preferences.
	 */
	@Override
	public final FormPanel createPanel() {

		FormPanel form = new FormPanel(Messages.getMessages().getString("Appearance"));

		//
		// create objects for doing color schemes
		//
		form.beginGroup(Messages.getMessages().getString("Maps_are_drawn_in"));
		ThumbnailListPanel schemeSelector = new ThumbnailListPanel(Messages.getMessages().getString("Color_Scheme"), schemeNames, Messages.getMessages().getString("Preview"), schemeImages);
		schemeSelector.setLabel(colorScheme);
		form.addComponent(schemeSelector, schemeSelector, qualifyKey("COLOR_SCHEME"));
		form.endGroup();

		return form;
	}

	/**
	 * Returns the current color scheme.
	 */
	public final ColorScheme getColorScheme() {
		return scheme;
	}

	/** Reads preference settings from the properties table. */
	@Override
	public final void load() {
		super.load();

		//
		// get a color scheme if one exists
		//
		String cs = getProperty("COLOR_SCHEME") == null ? "Islands" : getProperty("COLOR_SCHEME");
		// The scheme file is re-read only when the name changes, so repeated loads with the same
		// name do not fire event 2 again.
		if (cs != null && !cs.equals(colorScheme)) {
			colorScheme = cs;
			loadColorScheme(cs);
		}

		// A missing key means true. Any stored value other than exactly "TRUE" means false.
		boolean usePub = getProperty("USE_PUBLISHER_COLORS") == null || getProperty("USE_PUBLISHER_COLORS").equals("TRUE");
		if (usePub != usePublisherColors) {
			usePublisherColors = usePub;
			fireChange(4);
		}

		// Names are separated by "*". StringTokenizer skips empty tokens, so the trailing "*"
		// written by save() reads back cleanly. For example, "Islands*Mountains*" gives two names.
		String schemes = getProperty("AVAILABLE_SCHEMES") == null ? "Islands" : getProperty("AVAILABLE_SCHEMES");
		Vector namesVec = new Vector();
		StringTokenizer s = new StringTokenizer(schemes, "*");

		while (s.hasMoreElements())
			namesVec.addElement((String) s.nextElement());
		schemeNames = new String[namesVec.size()];
		namesVec.copyInto(schemeNames);

		schemeImages = new String[schemeNames.length];
		for (int i = 0; i < schemeNames.length; i++) {
			schemeImages[i] = schemeNames[i] + ".gif";
		}
	}

	/** Saves our current settings into the properties table. */
	@Override
	public final void save() {
		super.save();

		setProperty("COLOR_SCHEME", colorScheme);
		setProperty("USE_PUBLISHER_COLORS", usePublisherColors ? "TRUE" : "FALSE");
		String nameList = "";
		for (int i = 0; i < schemeNames.length; i++)
			nameList = nameList + schemeNames[i] + "*";
		setProperty("AVAILABLE_SCHEMES", nameList);
	}

	/** Loads a color scheme from the bundled resources. */
	private void loadColorScheme(String colorScheme) {
		try {
			// If an IOException occurs, the previous scheme stays in place and no change event
			// fires.
			URL url = getClass().getResource("/com/velvalix/shared/resources/data/" + colorScheme + ".sch");
			// A name with no bundled file falls back to the default scheme.
			if (url == null)
				url = getClass().getResource("/com/velvalix/shared/resources/data/Islands.sch");
			ColorScheme scheme = new ColorScheme(url.openStream());
			this.scheme = scheme;
			fireChange(2);
		}
		catch (IOException e) {
			System.out.println("Error getting color scheme:" + e);
			e.printStackTrace();
		}
	}

}
