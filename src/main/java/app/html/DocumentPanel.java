package app.html;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;

//
//  DocumentPanel displays a document made of frames. It keeps the top frame
//  and the current frame, and fires property changes for the title, the
//  status, the current frame and the current location.
//
//  If a document contains no frames, it has just one frame, which is the
//  top frame.
//
public class DocumentPanel extends JPanel implements Externalizable {

	static int instanceCount = 0;
	private static Color background = Color.white;
	private Vector documents = new Vector();
	private FontCache navigator;

	// bound properties
	private String title = "empty";
	private String statusText = "";
	private String location = "";
	private HtmlFrame currentFrame;
	protected HtmlFrame topFrame;

	static {

		//
		// Set properties safely
		//
		// get the current security manager
		SecurityManager sm = System.getSecurityManager();
		// p stays null if property access is denied, and then the protocol handler step below is
		// skipped.
		Properties p = null;

		String T = new String("ice.iblite.Document");

		try {
			// first check we have permission
			if (sm != null) {
				sm.checkPropertyAccess("ice.iblite.verbose");
			}
			String s = System.getProperty("ice.iblite.verbose");
			if (s != null) {
				if (!s.equalsIgnoreCase("false")) {

				}
			}
		} catch (SecurityException e) {
			// there is little we can do here
			System.err.println(T + ": cannot read " + "ice.iblite.verbose" + " property");
		}

		//
		// Set a standard HTTP_AGENT
		//
		try {
			// first check we have permission
			if (sm != null) {
				sm.checkPropertiesAccess();
			}
			// The new Properties uses the system properties as defaults, so an existing http.agent
			// is kept and the agent string is only set when none exists. setProperties then
			// replaces the system set with p.
			p = new Properties(System.getProperties());
			p.put("http.agent", p.getProperty("http.agent", "Northwind Browser/1.404 lite (Java "
					+ p.getProperty("java.version") + "; " + p.getProperty("os.name") + " "
					+ p.getProperty("os.version") + " " + p.getProperty("os.arch") + ")"));
			System.setProperties(p);

		} catch (SecurityException e) {
			// there is little we can do here
			System.err.println(T + ": cannot set " + "http.agent" + " property");
		}

		//
		// Try to add protocol handlers
		//
		try {
			if (p != null) {
				// Prepends the handler packages to whatever list is already set.
				p.put("java.protocol.handler.pkgs", "ice.protolite|ice.protocols|"
						+ p.getProperty("java.protocol.handler.pkgs", ""));
				System.setProperties(p);
			}
		} catch (SecurityException e) {
			// these handlers are not fundamental to this program
			// so we can still function without them
			System.err.println(T + ": cannot set " + "java.protocol.handler.pkgs" + " property");
			System.err.println("This means you cannot use any "
					+ "Northwind protocols");
		}

		//
		// Try to install a security manager if none is running
		//
		try {
			// sm was read before the property steps, so the sandbox manager is installed only when
			// none was running at class load.
			if (sm == null) {
				sm = new SandboxSecurityManager();
				System.setSecurityManager(sm);
			}
		} catch (SecurityException e) {
			sm = System.getSecurityManager();
			System.err.println("Info: Security Manager " + sm.getClass().getName() + " already running");
			System.err.println("actually you shouldnt get this message!");
		}
	}



	//
	// Create a Document Panel
	//
	public DocumentPanel() {
		setOpaque(true);
		setLayout(null);

		// documents is per instance, so it only ever holds this panel, and dispatchToDocuments
		// reaches only this one.
		DocumentPanel doc = this;

		// Add this doc to the list
		if (!documents.contains(doc)) {
			doc.documents.addElement(doc);
		}

		//
		// Create the navigator for this Document
		//
		navigator = new FontCache();

		//
		// Add the Top Frame
		//
		topFrame = new HtmlFrame(this, "_top");
		currentFrame = topFrame;

		// Size used until a container resizes the panel.
		setSize(300, 300); /* default */
	}

	public final void stopLoading() {
		this.topFrame.stop();
	}

	public void finalize() {
		DocumentPanel doc = this;

		doc.topFrame.stop();

	}

	public final Vector getFrames() {
		Vector v = new Vector();
		this.topFrame.collectTargets(v);
		return v;
	}

	public static Color getDefaultBackground() {
		return background;
	}

	public final void setDocumentTitle(String s) {
		// Equal titles return early. The old value passed on is null, and a null old value always
		// fires, so this check is what filters repeats.
		if (this.title.equals(s)) {
			return;
		}
		this.title = s;
		firePropertyChange("documentTitle", null, this.title);
	}

	public final void setStatus(String s) {
		// A null status is stored as empty, so null and clearStatus leave the same state.
		if (s == null) {
			s = "";
		}
		if (this.statusText.equals(s)) {
			return;
		}
		this.statusText = s;
		firePropertyChange("statusString", null, this.statusText);
	}

	public final String getLocationText() {
		return this.location;
	}

	public final String getCurrentLocation() {
		// return the current Target : @see navigate(...)
		return this.currentFrame.getTarget();
	}

	public final void setCurrentLocation(String s) throws MalformedURLException {
		this.currentFrame.resolveUrl(s);
	}

	/**
	 * An unknown target falls back to the top frame. "currentFrame" fires only when the frame
	 * changes, while "currentLocation" fires on every call.
	 */
	public void navigate(String url, String target, String referer) {
		String t = target;
		// Switch the current frame only when the target differs, so that
		// relative URLs are resolved in the correct frame.
		if (currentFrame.getTarget().equals(t) == false) {
			currentFrame = topFrame.findFrame(t);

			if (currentFrame == null) {
				currentFrame = this.topFrame;
			}
			firePropertyChange("currentFrame", null, currentFrame.getTarget());
		}
		currentFrame.navigate(url, referer);
		// fire use observers
		firePropertyChange("currentLocation", null, currentFrame.getBaseUrlText());
	}

	//
	// clear the current frame
	//
	public final void resetNavigator() {
		HtmlFrame v = currentFrame;
		v.clear();

	}

	//
	// use the passed Reader only
	//
	public final void load(Reader r, String url) {
		HtmlFrame v = currentFrame;
		v.loadFrom(r, url);
	}

	public final void setNavigationEnabled(boolean enabled) {

		HtmlFrame current = this.currentFrame;
		current.setActive(enabled);
	}

	/**
	 * The layout is null, so this is the only layout: the top frame lays out its child frames over
	 * the whole panel.
	 */
	public void doLayout() {
		Dimension d = getSize();
		this.topFrame.layoutFrames(0, 0, d.width, d.height);
	}

	public void processEvent(AWTEvent e) {
		super.processEvent(e);
	}

	final FontCache getNavigator() {
		FontCache n = this.navigator;
		return n;
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		super.firePropertyChange(propertyName, (oldValue), (newValue));

	}

	//
	//
	// Message Observers
	//
	//
	public void onStatusEvent(MessageInfo info) {
		setStatus(info.getTitle());
	}

	public void clearStatus() {
		setStatus("");

	}

	public void onNavigateEvent(MessageInfo info) {

		String href = info.getTitle();
		String target = info.getCode();
		String referer = info.getMessage();

		navigate(href, target, referer);

	}

	final void dispatchToDocuments(MessageInfo info) {
		int id = info.getLevel();

		int len = this.documents.size();
		for (int i = 0; i < len; i++) {
			DocumentPanel d = (DocumentPanel) this.documents.elementAt(i);

			// 1: navigate, 3: status text, 4: clear status
			switch (id) {
			case 1:
				d.onNavigateEvent(info);
				break;
			case 3:
				d.onStatusEvent(info);
				break;
			case 4:
				d.clearStatus();
				break;
			// Levels other than 1, 3 and 4 are ignored.
			default:
				break;
			}
		}
	}

	//
	// Externalizable support: stores the current location, size and name
	//
	public void writeExternal(ObjectOutput out) {
		try {
			HtmlFrame b = this.currentFrame;

			out.writeObject(b.getBaseUrlText());
			out.writeObject(getSize());
			out.writeObject(getName());
		} catch (IOException e) {
			System.err.println("Document: cannot serialize");
		}
	}

	/**
	 * Runs after the no-argument constructor, so the current frame is the top frame. Any failure,
	 * including a wrong cast, is printed and leaves whatever was already set.
	 */
	public void readExternal(ObjectInput in) {
		try {
			String urlString = (String) in.readObject();

			this.setSize((Dimension) in.readObject());
			this.setName((String) in.readObject());

			this.currentFrame.loadPage(urlString, null);
		} catch (Exception e) {
			System.err.println("Document: cannot deserialize");
			return;
		}
	}

	public final HtmlFrame getTopFrame() {
		return this.topFrame;
	}
}
