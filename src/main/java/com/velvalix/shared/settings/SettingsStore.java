/*
 * Holds the application settings in one LocalizedProperties table and a snapshot of it in
 * originalSettings. initialize loads the table from a user-directory file, a bundled default or,
 * in debug mode, a classpath resource plus a URL download. It then builds a tree of Preferences
 * objects that all share the table, and registers the top-level ones in components. save has every
 * component write its state into the table before the table goes to disk. upload sends only the
 * keys whose values differ from the snapshot, then refreshes the snapshot.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.selririx.themeapi.ThemeConstants;
import com.velvalix.shared.ui2.ObservableHandler;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A store class that encapsulates all the settings read from disk, and
 * provides convenience methods.
 */
public class SettingsStore extends ObservableHandler implements ThemeConstants {

    /**
     * The list of children components.
     */
    private Vector components = null;

    /**
     * Every object here wraps the same settings table. Only some are registered in components; the
     * rest are reached as children through addChild.
     */
    private SystemPreferences generalPanel = null;
    private ToolSettings displayPanel = null;
    private AppearancePrefs panelSettings = null;
    private GridSettings editorPanel = null;
    private DocumentSettings fontPanel = null;
    private PrintPrefs printPanel = null;
    private GroupProperties viewPanel = null;
    private MapLabelSettings historyPanel = null;
    private UserSettings userSettings = null;
    private SearchSamplingPrefs layoutPanel = null;
    private HomeMapSettings shortcutPanel = null;

    /**
     * The first constructor sets fileName and the second sets resourceName. initialize reads
     * fileName when it is non-null and falls back to resourceName.
     */
    private String fileName = null;
    private String resourceName = null;
    private URL uploadUrl = null;
    private URL downloadUrl = null;
    /**
     * originalSettings records the values as last loaded, downloaded or uploaded; upload compares
     * against it to find changes.
     */
    private LocalizedProperties settings = null;
    private Properties originalSettings = null;

    /**
     * Creates a new store and load it up from disk.
     */
    public SettingsStore(String fileName) {
        // The tables and list must exist before initialize loads into them and fills the list.
        settings = new LocalizedProperties();
        originalSettings = new Properties();
        components = new Vector();

        this.fileName = fileName;
        initialize();
    }

    public SettingsStore(String resourceName, URL downloadUrl, URL uploadUrl) {
        settings = new LocalizedProperties();
        originalSettings = new Properties();
        components = new Vector();

        // fileName stays null here, so save writes no file for this store.
        this.resourceName = resourceName;
        this.uploadUrl = uploadUrl;
        this.downloadUrl = downloadUrl;
        initialize();
    }

    public SettingsStore() {
        this("reader.ini");
    }

    /**
     * Saves data to disk.
     */
    public final void save() {
        // Components save first so their state reaches the table before it is written. The file is
        // only written when fileName is set. Any IOException, including a failure to open the
        // file, is dropped, leaving the settings only in memory.
        String source = fileName;
        SettingsStore that = this;
        try {
            for (int i = 0; i < that.components.size(); i++) {
                ((Preferences) that.components.elementAt(i)).save();
            }

            if (source != null) {
                OutputStream os = new FileOutputStream(Application.getUserDirectory() + File.separator + source);
                // The file is closed even if writing fails.
                try {
                    that.settings.save(os, "Acme " + MainFrame.getInstance().getName() + " Preferences");
                } finally {
                    os.close();
                }
            }
        } catch (IOException ioe) {
            // ignored
        }
    }

    /* Upload the changed settings to the server */
    public final void upload() {
        // If uploadUrl is null, openConnection throws; the exception is printed and nothing is
        // sent.
        URL source = uploadUrl;
        SettingsStore that = this;
        DataOutputStream wr = null;
        DataInputStream rd = null;
        try {
            Enumeration e;
            URLConnection connection = source.openConnection();
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");

            wr = new DataOutputStream(connection.getOutputStream());

            // A key is sent only when it is absent from the snapshot or its value differs there.
            // Each line is "key=value" with the value URL-encoded in the platform default charset,
            // so a space becomes '+', while the key is not encoded.
            for (e = that.settings.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String val = (String) that.settings.get(key);

                if (that.originalSettings.containsKey(key)) {
                    String orig = (String) that.originalSettings.get(key);
                    if (orig.equals(val)) {
                        continue;
                    }
                }

                wr.writeBytes(key + "=" + URLEncoder.encode(val));

                if (e.hasMoreElements()) {
                    wr.writeBytes("\n");
                }
            }

            // The request body is closed before the response is read; one response line is read
            // and discarded.
            wr.close();

            rd = new DataInputStream(connection.getInputStream());
            rd.readLine();
            rd.close();

            // The snapshot is refreshed only after a successful exchange, so a failed upload sends
            // the same changes again next time.
            that.copySettingsToOriginal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(wr);
            closeQuietly(rd);
        }
    }

    /* Reads key=value lines into the settings, stopping at the first line without a separator */
    private void download(URL source) {
        DataInputStream rd = null;
        try {
            URLConnection connection = source.openConnection();
            connection.setUseCaches(false);

            rd = new DataInputStream(connection.getInputStream());
            String line, key, value;
            int idx;
            // Each line is split at its first '=', so "a=b=c" gives key "a" and value "b=c".
            // Values are URL-decoded, so '+' becomes a space.
            while ((line = rd.readLine()) != null && (idx = line.indexOf("=")) >= 0) {
                key = line.substring(0, idx);
                value = URLDecoder.decode(line.substring(idx + 1));
                settings.put(key, value);
            }
            rd.close();

            // Downloaded values go into the snapshot so that upload does not treat them as
            // changes.
            copySettingsToOriginal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rd);
        }
    }

    /**
     * Set the system configurations from store.
     */
    public final void applyAll() {
        // Every component loads from the table before any of them saves back. For example,
        // UserSettings stores an absent email back as "NULL".
        for (int i = 0; i < components.size(); i++) {
            ((Preferences) components.elementAt(i)).load();
        }

        for (int i = 0; i < components.size(); i++) {
            ((Preferences) components.elementAt(i)).save();
        }
    }

    /**
     * Accepts null and swallows close errors, so cleanup in finally blocks cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }

    /**
     * Copies every current pair; keys that are no longer in settings stay in the snapshot.
     */
    private void copySettingsToOriginal() {
        String key = null;
        String val = null;

        for (Enumeration e = settings.keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            val = (String) settings.get(key);
            originalSettings.put(key, val);
        }
    }

    /**
     * Loads properties from disk.
     */
    private void initialize() {
        String source = fileName != null ? fileName : resourceName;
        InputStream is = null;
        try {
            // getResource resolves a relative name against this class's package. If the resource
            // is missing, url is null and the exception is printed, leaving settings empty.
            if (Application.isDebug()) {
                URL url = getClass().getResource(source);
                is = url.openStream();
            } else {
                // A file saved earlier in the user directory takes priority over the bundled
                // default.
                File f = new File(Application.getUserDirectory() + File.separator + source);
                if (f.exists()) {
                    is = new FileInputStream(Application.getUserDirectory() + File.separator + source);
                } else {
                    URL url = getClass().getResource("/com/velvalix/publisher/resources/data/publisher.ini");
                    is = url.openStream();
                }
            }
            // In debug mode the downloaded pairs are merged after the local load and override it
            // for matching keys. With the first constructor downloadUrl is null, and download
            // prints the failure.
            settings.load(is);
            if (Application.isDebug()) {
                download(downloadUrl);
            }
            copySettingsToOriginal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        components.removeAllElements();

        // The components are built even when loading failed, so they read whatever the table
        // holds.
        generalPanel = new SystemPreferences(settings);
        panelSettings = new AppearancePrefs(settings);
        editorPanel = new GridSettings(settings);
        panelSettings.addChild(editorPanel);
        historyPanel = new MapLabelSettings(settings);
        panelSettings.addChild(historyPanel);
        printPanel = new PrintPrefs(settings);
        panelSettings.addChild(printPanel);
        // userSettings stays null in debug mode, so it is left out of components.
        if (!Application.isDebug()) {
            userSettings = new UserSettings(settings);
            shortcutPanel = new HomeMapSettings(settings);
            userSettings.addChild(shortcutPanel);
        }
        displayPanel = new ToolSettings(settings);
        fontPanel = new DocumentSettings(settings);
        displayPanel.addChild(fontPanel);
        layoutPanel = new SearchSamplingPrefs(settings);
        displayPanel.addChild(layoutPanel);
        viewPanel = new GroupProperties(settings);
        displayPanel.addChild(viewPanel);

		// Registration order sets the order in which save and applyAll visit the components;
		// children are reached only through their parents.
		components.addElement(generalPanel);
		if (userSettings != null) {
			components.addElement(userSettings);
		}
		components.addElement(displayPanel);
		components.addElement(panelSettings);
    }

// Access methods (public)
    /**
     * String accessor.
     */
    public final String getSetting(String key) {
        // Returns null for a missing key; the table has no defaults.
        return settings.getProperty(key);
    }

    /**
     * String setter.
     */
    public final void setSetting(String key, String value) {
        // The change lives only in memory until save; a null key or value makes Hashtable throw.
        settings.put(key, value);
    }

    /**
     * Returns the live list held in the field.
     */
    public final Vector getComponents() {
        return components;
    }

    /**
     * Returns the live table that every component shares.
     */
    public final Hashtable getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return settings.toString();
    }

    public final SystemPreferences getSystemPreferences() {
        return generalPanel;
    }

    public final ToolSettings getToolSettings() {
        return displayPanel;
    }

    public final AppearancePrefs getAppearancePrefs() {
        return panelSettings;
    }

    public final GridSettings getGridSettings() {
        return editorPanel;
    }

    public final PrintPrefs getPrintPrefs() {
        return printPanel;
    }

    public final DocumentSettings getDocumentSettings() {
        return fontPanel;
    }

    public final GroupProperties getGroupProperties() {
        return viewPanel;
    }

    public final MapLabelSettings getMapLabelSettings() {
        return historyPanel;
    }

    public final SearchSamplingPrefs getSearchSamplingPrefs() {
        return layoutPanel;
    }
}
