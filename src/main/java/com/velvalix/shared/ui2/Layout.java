/*
 * Displays HTML in a panel. Content is loaded from a string or reader, and a base URL that is not
 * http or https is mapped under file:/localcache/. Hovered and clicked links are reported with
 * that prefix removed. A text position spanning frames is packed into one int: frame index in the
 * high bits and offset in the low 24. selectRange, findStart, findEnd and search all share this
 * packing. The per-frame page views are cached in frames and dropped on every load or reload.
 * setBusy and setCursorOnAll share the busy flag, which stops cursor changes while it is set.
 */
package com.velvalix.shared.ui2;

import app.html.DocumentPanel;
import app.html.HtmlFrame;
import app.html.MessageInfo;
import app.html.PageView;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.SystemColor;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public final class Layout extends DocumentPanel {
	/**
	 * While true, setCursorOnAll returns at once, so link hover and clear events leave the wait
	 * cursor alone.
	 */
	private boolean busy = false;
	private ClickDetector linkHandler;
	ItemListener2 htmlListener = null;
	EventListenerList changeListeners = new EventListenerList();
	/**
	 * Set from status events with the local-cache prefix removed; null when no link is hovered.
	 */
	String currentLink = null;
	boolean loading = false;
	private String baseUrl = null;
	ChangeEvent changeEvent = new ChangeEvent(this);
	static Cursor defaultCursor = Cursor.getDefaultCursor();
	private static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	private static Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	/**
	 * Cached PageView list in frame order; null means getPageViews rebuilds it on next use.
	 */
	private Vector frames = null;

	public Layout() {
		setBackground(SystemColor.window);
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		linkHandler = new ClickDetector(this);
		linkHandler.setListener(new ItemMouseAdapter(this));
		addPropertyChangeListener(new SelectionChangeListener(this));
		setSize(0, 0);
		try {
			// An empty document is loaded at construction; if that throws, the error is only
			// printed and the panel is still created.
			setHtml("<html></html>");
		} catch (Exception e) {
			System.out.println("Exception initializing ICEHTMLText: " + e);
		}
		addFocusListener(new FocusGainedListener(this));
	}

	public final void setBusy(boolean busy) {
		// Clear the flag first so the cursors can be restored.
		if (!busy) {
			this.busy = busy;
		}
		// When turning busy on, the flag is still false during this call, so the wait cursor is
		// applied before the flag blocks later changes.
		if (busy) {
			setCursorOnAll(new Cursor(Cursor.WAIT_CURSOR));
		} else {
			setCursorOnAll(Cursor.getDefaultCursor());
		}
		this.busy = busy;
	}

	@Override
	public final void onStatusEvent(MessageInfo info) {
		// A title of file:/localcache/docs/a.html becomes docs/a.html; the hand cursor then goes
		// on every page view.
		currentLink = stripLocalCache(info.getTitle());
		setCursorOnAll(handCursor);
	}

	@Override
	public final void clearStatus() {
		currentLink = null;
		setCursorOnAll(defaultCursor);
	}

	@Override
	public final void onNavigateEvent(MessageInfo info) {
		// The stripped link goes to itemRemoved on the listener chain; nothing happens when no
		// listener was added.
		String s = stripLocalCache(info.getTitle());
		ItemListener2 listener;
		if ((listener = htmlListener) != null) {
			listener.itemRemoved(new TextEvent(this, s));
		}
	}

	public final Component asComponent() {
		return this;
	}

	public final void setHtml(String html) throws MalformedURLException {
		loadDocument(new StringReader(html), null, null);
	}

	public final synchronized void loadDocument(Reader reader, ImageCache imageCache, String url) throws MalformedURLException {
		// A null or empty url means no base, and the location is file:/localcache/. A relative url
		// such as docs becomes file:/localcache/docs/ after a slash is appended.
		baseUrl = (url != null && url.length() > 0) ? url : null;
		if (baseUrl != null) {
			if (baseUrl.toLowerCase().startsWith("http://") || baseUrl.toLowerCase().startsWith("https://")) {
				setCurrentLocation(baseUrl);
			} else {
				if (!baseUrl.endsWith("/")) {
					baseUrl = baseUrl + "/";
				}
				setCurrentLocation("file:/localcache/" + baseUrl);
			}
		} else {
			setCurrentLocation("file:/localcache/");
		}
		// The view cache is cleared before loading because the new document can have different
		// frames.
		frames = null;
		resetNavigator();
		// setHtml passes null here, so documents loaded from a string get no image cache.
		getTopFrame().setHandler(imageCache);
		load(reader, "text/html");
		new LoadThread(this).start();
	}

	public final synchronized void reload() throws MalformedURLException {
		// A hidden panel is not reloaded at all, and its location and cache stay untouched.
		if (!isShowing()) {
			return;
		}
		setCurrentLocation("file:/localcache/");
		frames = null;
		resetNavigator();
		new LoadThread(this).start();
	}

	public final void addStatusListener(ItemListener2 listener) {
		Asserts.assertCondition(true);
		// Listeners are chained through MouseListenerChain, starting from a null chain.
		htmlListener = MouseListenerChain.addActionHandler(htmlListener, listener);
	}

	public final void addChangeListener(ChangeListener listener) {
		Asserts.assertCondition(true);
		changeListeners.add(ChangeListener.class, listener);
	}

	/**
	 * Pages showing the static waitCursor instance are skipped, and so are pages already on the
	 * target cursor; both are compared by reference.
	 */
	public final void setCursorOnAll(Cursor cursor) {
		if (busy) {
			return;
		}
		Vector vector = getPageViews();
		for (int index = 0; index < vector.size(); index++) {
			PageView page;
			Cursor pageCursor;
			if ((page = (PageView) vector.elementAt(index)) != null &&
					(pageCursor = page.getCursor()) != waitCursor && pageCursor != cursor) {
				page.setCursor(cursor);
			}
		}
	}

	// Positions carry the frame index in the top 8 bits and the offset in the lower 24 bits.
	public final void selectRange(int start, int end) {
		// Both ends must be in the same frame. For example, start 0x02000010 means frame 2, offset
		// 16. A range whose end lies in another frame is ignored.
		int startFrame = start >> 24;
		if (end >> 24 != startFrame) {
			return;
		}
		int startOffset = start & 0xffffff;
		int endOffset = end & 0xffffff;
		Vector vector;
		PageView page;
		// A frame index past the view list, or a null view, leaves the selection unchanged.
		if ((vector = getPageViews()).size() > startFrame && (page = (PageView) vector.elementAt(startFrame)) != null) {
			page.selectRange(startOffset, endOffset);
		}
	}

	/**
	 * Returns the start of the first frame that has a selection, packed as index << 24. Frame 1,
	 * offset 5 gives 0x01000005. It returns -1 when no frame has a selection.
	 */
	public final int findStart() {
		Vector vector = getPageViews();
		for (int index = 0; index < vector.size(); index++) {
			PageView page;
			if ((page = (PageView) vector.elementAt(index)) != null &&
					page.getSelectionStart() != -1 && page.getSelectionEnd() != -1) {
				int selStart = page.getSelectionStart();
				return index << 24 | selStart;
			}
		}
		return -1;
	}

	/**
	 * Picks the same first selected frame as findStart, so the two results form one consistent
	 * range.
	 */
	public final int findEnd() {
		Vector vector = getPageViews();
		for (int index = 0; index < vector.size(); index++) {
			PageView page;
			if ((page = (PageView) vector.elementAt(index)) != null &&
					page.getSelectionStart() != -1 && page.getSelectionEnd() != -1) {
				int selEnd = page.getSelectionEnd();
				return index << 24 | selEnd;
			}
		}
		return -1;
	}

	/**
	 * Searches the start frame from its offset, then moves frame by frame. Going forward, each
	 * next frame starts at offset 0; going backward, each earlier frame starts at
	 * Integer.MAX_VALUE. A start of -1 shifts to frame -1, so the loop never runs and -1 is
	 * returned.
	 */
	public final int search(int start, String text, boolean caseSensitive, boolean backward) {
		Vector vector = getPageViews();
		int frameIndex = start >> 24;
		int offset = start & 0xffffff;
		while (frameIndex >= 0 && frameIndex < vector.size()) {
			PageView page;
			if ((page = (PageView) vector.elementAt(frameIndex)) != null) {
				int result;
				if ((result = page.findText(offset, text, caseSensitive, backward)) != -1) {
					return frameIndex << 24 | result;
				}
			}
			if (backward) {
				frameIndex--;
				offset = Integer.MAX_VALUE;
				continue;
			}
			frameIndex++;
			offset = 0;
		}
		return -1;
	}

	public final void clearSelection(boolean flag) {
		getTopFrame().setResizable(false);
	}

	public final void setDocumentListener(ColorScheme listener) {
		getTopFrame().setCallback(listener);
	}

	/**
	 * Only a leading prefix is removed, and null is passed through.
	 */
	private static String stripLocalCache(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("file:/localcache/")) {
			url = url.substring("file:/localcache/".length());
		}
		return url;
	}

	// Collects the views of all frames; cached until the document is reloaded. The list is stored
	// only once it is filled, so another thread never reads it half built.
	private Vector getPageViews() {
		Vector views = frames;
		if (views == null) {
			setNavigationEnabled(false);
			Vector vector;
			int size = (vector = getFrames()).size();
			views = new Vector(size);
			for (int index = 0; index < size; index++) {
				HtmlFrame frame;
				// Frames that cannot be found or have no view are left out, so a list index counts
				// only the frames that were found.
				if ((frame = getTopFrame().findFrame((String) vector.elementAt(index))) != null && frame.getView() != null) {
					views.addElement(frame.getView().getView());
				}
			}
			frames = views;
		}
		return views;
	}

	// Notifies all registered change listeners.
	final void populateSelection() {
		// The listener list alternates class and listener, so the walk steps back two at a time
		// and calls the most recently added listener first.
		Object[] listeners = changeListeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	// Clears the current link.
	public final void clearLink() {
		currentLink = null;
	}
}
