/*
 * Walks a local HTML site from one root file and sorts every reference it finds. process resets
 * the results and starts a ParseThread, which calls setRootFile and then parsePage. parsePage
 * feeds each file to the shared HtmlParser, files its image and link references into the result
 * lists and recurses into linked pages under the root directory. Progress is kept in state,
 * progress and statusMessage through updateStatus, which also notifies observers. The parse thread
 * holds this object's monitor for the whole walk, so the synchronized getters wait until it ends,
 * while the three volatile status getters can be polled meanwhile.
 */
package com.velvalix.publisher.html;

import com.velvalix.shared.model.DocumentUrlParser;
import com.velvalix.shared.ui2.HtmlParser;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HtmlProcessor implements ItemObservable {

	public HtmlProcessor() {
		listeners = new ObservableHandler();
		usesBackslash = false;
		visitedFiles = new Vector();
		pages = new Vector();
		linksByPage = new Hashtable();
		dependencies = new Vector();
		codesByPage = new Hashtable();
		uniqueCodes = new Vector();
		backslashImages = new Vector();
		backslashLinks = new Vector();
		missingImages = new Vector();
		unresolvedImages = new Vector();
		externalLinks = new Vector();
		missingLinks = new Vector();
		unresolvedLinks = new Vector();
		currentFile = null;
		parser = new HtmlParser();
		// Backslash handling is on wherever the platform separator is not '/'; toNativePath and
		// toRelativePath convert paths only when it is set.
		usesBackslash = File.separatorChar != '/';
	}

	/**
	 * Only one walk may run at a time: state 1 means a ParseThread is active, and the exception
	 * leaves unchecked through rethrow. The new thread synchronizes on this object, so its work
	 * cannot start until this method returns.
	 */
	public final synchronized void process(String s) {
		try {
			if (state == 1)
				throw new Exception("Still processing");
			reset();
			updateStatus(1, 5, "Starting...");
			ParseThread parsethread;
			(parsethread = new ParseThread(this, s)).start();
		}catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * This and the next two getters read volatile fields without the lock, so they can be polled
	 * while a walk holds the monitor.
	 */
	public final int getProgress() {
		return progress;
	}

	public final String getStatusMessage() {
		return statusMessage;
	}

	public final int getState() {
		return state;
	}

	public final synchronized String getCurrentPath() {
		return currentPath;
	}

	public final synchronized String getRootDir() {
		return rootDir;
	}

	public final synchronized Enumeration getPages() {
		return pages.elements();
	}

	public final synchronized int getPageCount() {
		return pages.size();
	}

	public final synchronized Enumeration getDependencies() {
		return dependencies.elements();
	}

	public final synchronized int getDependencyCount() {
		return dependencies.size();
	}

	/**
	 * Returns null, not an empty enumeration, for a page never parsed; keys are the lowercase
	 * relative paths made by toRelativePath.
	 */
	public final synchronized Enumeration getLinksOf(String s) {
		Vector vector;
		if ((vector = (Vector) linksByPage.get(s)) != null)
			return vector.elements();
		else
			return null;
	}

	public final synchronized int getLinkCount(String s) {
		Vector vector;
		if ((vector = (Vector) linksByPage.get(s)) != null)
			return vector.size();
		else
			return 0;
	}

	public final synchronized Enumeration getBackslashLinks() {
		return backslashLinks.elements();
	}

	public final synchronized int getBackslashLinkCount() {
		return backslashLinks.size();
	}

	public final synchronized Enumeration getMissingLinks() {
		return missingLinks.elements();
	}

	public final synchronized int getMissingLinkCount() {
		return missingLinks.size();
	}

	public final synchronized Enumeration getUnresolvedLinks() {
		return unresolvedLinks.elements();
	}

	public final synchronized int getUnresolvedLinkCount() {
		return unresolvedLinks.size();
	}

	public final synchronized Enumeration getBackslashImages() {
		return backslashImages.elements();
	}

	public final synchronized int getBackslashImageCount() {
		return backslashImages.size();
	}

	public final synchronized Enumeration getMissingImages() {
		return missingImages.elements();
	}

	public final synchronized int getMissingImageCount() {
		return missingImages.size();
	}

	public final synchronized Enumeration getUnresolvedImages() {
		return unresolvedImages.elements();
	}

	public final synchronized int getUnresolvedImageCount() {
		return unresolvedImages.size();
	}

	public final synchronized Enumeration getExternalLinks() {
		return externalLinks.elements();
	}

	public final synchronized int getExternalLinkCount() {
		return externalLinks.size();
	}

	public final synchronized void addObserver(RowUpdateListener j,
			int i) {
		if (listeners == null)
			listeners = new ObservableHandler();
		listeners.addObserver(j, i);
	}

	/**
	 * The handler is dropped once empty and rebuilt by the next addObserver.
	 */
	public final synchronized void removeObserver(RowUpdateListener j) {
		if (listeners != null) {
			listeners.removeObserver(j);
			if (listeners.size() == 0)
				listeners = null;
		}
	}

	public final synchronized void removeObserver(RowUpdateListener j, int i) {
		if (listeners != null) {
			listeners.removeObserver(j, i);
			if (listeners.size() == 0)
				listeners = null;
		}
	}

	private synchronized void fireEvent(int i, Object obj) {
		if (listeners != null)
			listeners.dispatch(i, obj);
	}

	private synchronized void notifyListeners(int i) {
		fireEvent(1, this);
	}

	/**
	 * Sets state 0, progress 0 and an empty message but sends no notification, so observers see
	 * the change only on the next updateStatus.
	 */
	public final synchronized void reset() {
		visitedFiles.clear();
		pages.clear();
		linksByPage.clear();
		dependencies.clear();
		codesByPage.clear();
		uniqueCodes.clear();
		missingImages.clear();
		unresolvedImages.clear();
		missingLinks.clear();
		unresolvedLinks.clear();
		backslashImages.clear();
		backslashLinks.clear();
		externalLinks.clear();
		state = 0;
		progress = 0;
		statusMessage = "";
	}

	public final File getCurrentFile() {
		return currentFile;
	}

	/**
	 * State values in use are 1 while working, 2 when done and 3 after a failure. notifyAll wakes
	 * threads waiting on this monitor, but the lock stays held until the caller leaves.
	 */
	final synchronized void updateStatus(int i, int j, String s) {
		state = i;
		progress = j;
		statusMessage = s;
		notifyListeners(1);
		notifyAll();
	}

	/**
	 * s is the page's lowercase root-relative path and keys its entries in linksByPage and
	 * codesByPage. Each problem entry is a two-element array of the raw reference and the
	 * canonical path of the page holding it. A path already in visitedFiles returns at once, which
	 * also stops cycles between pages.
	 */
	synchronized void parsePage(File file, String s)
			throws IOException {
		currentFile = file;
		if (visitedFiles.contains(s))
			return;
		String s1 = file.getCanonicalPath();
		String as[] = {s, s1};
		pages.addElement(as);
		visitedFiles.addElement(s);
		parser.parse(new FileReader(file));
		Vector vector = new Vector();
		linksByPage.put(s, vector);
		String as1[] = parser.getImages();
		// Image references: backslashes go to backslashLinks, paths outside rootDir to
		// unresolvedLinks, absent files to missingLinks; existing ones are kept for this page and
		// added once to dependencies. Images share visitedFiles with pages, so a file first met as
		// an image is not parsed later as a page.
		for (int i = 0; i < as1.length; i++) {
			if (as1[i].indexOf('\\') != -1) {
				String as3[] = {as1[i], s1};
				backslashLinks.addElement(as3);
				continue;
			}
			// References resolve against the page's own directory; e.g. page /site/a/p.html with
			// "../img/X.gif" gives /site/img/X.gif, and "img/x.gif" when rootDir is /site/.
			File file1 = new File(file.getParent(),
					toNativePath(as1[i]));
			String s4 = file1.getCanonicalPath();
			String s5;
			if ((s5 = toRelativePath(s4)) == null) {
				String as5[] = {as1[i], s1};
				unresolvedLinks.addElement(as5);
			} else if (!file1.exists()) {
				String as6[] = {as1[i], s1};
				missingLinks.addElement(as6);
			} else {
				vector.addElement(s5);
				if (!visitedFiles.contains(s5)) {
					String as7[] = {s5, s4};
					dependencies.addElement(as7);
					visitedFiles.addElement(s5);
				}
			}
		}

		Vector vector1 = new Vector();
		codesByPage.put(s, vector1);
		String as2[] = parser.getLinks();
		// Link references: a document id (anything but -1) is stored for this page and once in
		// uniqueCodes; otherwise "://" marks an external link, and a local target is checked like
		// images, using the unresolved and missing image lists, then parsed recursively.
		for (int j = 0; j < as2.length; j++)
			if (as2[j].indexOf('\\') != -1) {
				String as8[] = {as2[j], s1};
				backslashImages.addElement(as8);
			} else {
				int k;
				if ((k = DocumentUrlParser.parseDocumentId(as2[j])) != -1) {
					Integer integer2 = new Integer(k);
					vector1.addElement(integer2);
					if (!uniqueCodes.contains(integer2))
						uniqueCodes.addElement(integer2);
				} else {
					if (as2[j].indexOf("://") != -1) {
						String as9[] = {as2[j], s1};
						externalLinks.addElement(as9);
						continue;
					}
					File file2 = new File(file.getParent(),
							toNativePath(as2[j]));
					String s6;
					if ((s6 = toRelativePath(file2
							.getCanonicalPath())) == null) {
						String as10[] = {as2[j], s1};
						unresolvedImages.addElement(as10);
					} else if (!file2.exists()) {
						String as11[] = {as2[j], s1};
						missingImages.addElement(as11);
					} else
						parsePage(file2, s6);
				}
			}

	}

	/**
	 * Sets rootDir to the canonical parent directory plus a separator and currentPath to the root
	 * file relative to it; e.g. /site/Index.html gives /site/ and index.html. A missing file
	 * throws, which ParseThread turns into state 3.
	 */
	synchronized void setRootFile(File file) {
		try {
			if (!file.exists())
				throw new Exception();
			String s;
			rootDir = (new File(s = file.getCanonicalPath())).getParent()
					+ File.separatorChar;
			currentPath = toRelativePath(s);
		}catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Returns null for any path not under rootDir, otherwise the remainder lowercased with '/'
	 * separators, so the same file always yields the same key whatever case a reference used.
	 */
	private String toRelativePath(String s) {
		String s1 = null;
		if (s.startsWith(rootDir)) {
			s1 = s.substring(rootDir.length());
			if (usesBackslash)
				s1 = s1.replace(File.separatorChar, '/');
		}
		return s1 == null ? null : s1.toLowerCase();
	}

	private String toNativePath(String s) {
		String s1 = s;
		if (usesBackslash)
			s1 = s1.replace('/', File.separatorChar);
		return s1;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	HtmlParser parser;
	private volatile int state;
	private Vector uniqueCodes;
	private Vector dependencies;
	private Hashtable linksByPage;
	/**
	 * Relative paths already parsed or recorded as image dependencies; cleared by reset.
	 */
	private Vector visitedFiles;
	private volatile int progress;
	private boolean usesBackslash;
	private volatile String statusMessage;
	private File currentFile;
	private Vector missingLinks;
	private Vector unresolvedLinks;
	private Vector backslashLinks;
	private Vector missingImages;
	private Vector unresolvedImages;
	private Vector externalLinks;
	private Vector pages;
	private Vector backslashImages;
	private Hashtable codesByPage;
	private String rootDir;
	private String currentPath;
	private ObservableHandler listeners;
}
