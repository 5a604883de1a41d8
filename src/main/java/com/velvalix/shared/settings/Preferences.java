package com.velvalix.shared.settings;

import com.velvalix.shared.ui2.FormPanel;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * An object that can read/write values from the user's preferences. Each
 * preference has a name, and a list of values that are associated with that
 * name. Each preferences object operates on an isolated portion of the
 * 'properties' table.
 * 
 */
public abstract class Preferences implements ItemObservable {

	/** List of user preferences that we load and save. */
	private Properties properties = null;

	/**
	 * A list of objects associated with this one. Each component is a category
	 * of user preferences that appear under this one in the options dialog.
	 */
	private Vector children = null;

	/** Inherits the properties we read/write from a hash table. */
	public Preferences(Properties prefs) {
		// One properties table is shared by all categories. Each category reads and writes only
		// the keys prefixed with its getName() and a dot.
		properties = prefs;
	}

	/**
	 * Returns the user friendly name of this object. The name is used to
	 * determine the section of the 'properties' table that is associated with
	 * this object.
	 */
	public abstract String getName();

	/**
	 * Creates a GUI panel for this category of preferences. The panel displays
	 * the settings that this object is associated with.
	 */
	public abstract FormPanel createPanel();

	/**
	 * Reads the properties associated with this object. If there are any
	 * children (ie. there is a tree of 'Preferences' objects), then all the
	 * children load their properties as well.
	 */
	public void load() {
		// Children load in the order they were added. Subclasses call super.load() first, so
		// children finish loading before the parent reads its own values.
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Preferences sheet = (Preferences) children.elementAt(i);
				sheet.load();
			}
		}
	}

	/**
	 * Saves the preferences associated with this object. If there are any
	 * children (ie. there is a tree of 'Preferences' objects), then all the
	 * children save their properties as well.
	 */
	public void save() {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Preferences sheet = (Preferences) children.elementAt(i);
				sheet.save();
			}
		}
	}

	/**
	 * Adds another list of preferences that appear below this one in the
	 * options dialog.
	 */
	public final void addChild(Preferences sheet) {
		// The list is created on first use, so getChildren() returns null until a child has been
		// added.
		if (children == null)
			children = new Vector();
		children.addElement(sheet);
	}

	/** Returns the child preference objects, or null if there are none. */
	public final Enumeration getChildren() {
		if (children == null)
			return null;
		return children.elements();
	}

	/**
	 * Verifies that the given set of values is correct. Returns NULL if
	 * everything is okay, or an error message if it finds problems. By default,
	 * this method will accept everything.
	 */
	public String validate(Hashtable table) {
		return null;
	}

	public final synchronized void subscribe(RowUpdateListener observer) {
		observers.subscribe(observer);
	}

	public final synchronized void addObserver(RowUpdateListener observer, int event) {
		observers.addObserver(observer, event);
	}

	public final synchronized void removeObserver(RowUpdateListener observer) {
		observers.removeObserver(observer);
	}

	public final synchronized void removeObserver(RowUpdateListener observer, int event) {
		observers.removeObserver(observer, event);
	}

	/**
	 * List of objects that want to be notified when our state changes.
	 */
	private ObservableHandler observers = new ObservableHandler();

	/** Notifies our observers of the given event. */
	private synchronized void fireEvent(int event, Object priv) {
		observers.dispatch(event, priv);
	}

	/** Notifies our observers of the given event, with this object as source. */
	public final synchronized void fireChange(int event) {
		// The event carries this object as its private data.
		fireEvent(event, this);
	}

	/** Returns the given key prefixed with the name of this object. */
	protected final String qualifyKey(String key) {
		// This produces the same form as setProperty() and getProperty(), so form panel keys match
		// stored keys. For example, "Print" and "PRINT_SHADING" give "Print.PRINT_SHADING".
		String k = getName() + "." + key;
		return k;
	}

	/**
	 * Saves a value associated with the given key. This is a convenience
	 * function which makes it easier to set preference values of a specific
	 * group of settings.
	 */
	protected final void setProperty(String key, String val) {
		key = getName() + "." + key;
		// Properties, being a Hashtable, rejects a null value with a NullPointerException.
		properties.put(key, val);
	}

	/** Returns the value associated with the given key. */
	protected final String getProperty(String key) {
		key = getName() + "." + key;
		// Returns null when the key is absent; callers treat null as "use the default".
		String val = properties.getProperty(key);
		return val;
	}
}
