/*
 * Embeds a Java applet in a page view and serves as that applet's stub and context. getOrCreate
 * reuses one panel per frame target, page base URL, code and id, or else builds a new one.
 * startLoading gets a class loader for the code base, starts a handler thread and queues load and
 * init events. The handler thread takes ElementSpec events off a synchronized queue and runs the
 * applet lifecycle; for load it starts a second thread that runs the other branch of run and waits
 * for it. Both threads and the public stub methods read and write the shared RepaintFlags.
 */
package app.html;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

final class AppletPanel extends Box2 implements Animatable, AppletContext,
                                                AppletStub, Runnable {

    /**
     * Panels shared by all pages, keyed as built in getOrCreate, so a frame that shows the same
     * page again gets back the panel and applet it already loaded.
     */
    private static Hashtable instances = new Hashtable();

    /**
     * Holds the lifecycle events for the handler thread. Only the synchronized enqueue and
     * nextEvent touch it, so every access holds this panel's monitor.
     */
    private SyncQueue eventQueue = new SyncQueue();
    private Thread handlerThread;
    private Thread loaderThread;
    private ThreadGroup threadGroup;
    private boolean busy = false;

    /**
     * As run uses them: repaintRequested means the applet instance exists, layoutRequested means
     * init has run, sizeChanged means the applet is running, cancelled means it was destroyed, and
     * finished makes the handler loop quit.
     */
    private RepaintFlags flags = new RepaintFlags();

    private URL codeBase;
    private Hashtable parameters = new Hashtable();
    private HtmlFrame parentFrame;
    private int fontIndex = 0;
    private Applet applet;
    private String archives[] = null;
    /**
     * Requested size in pixels; a negative value is a percentage of the frame's inner size (see
     * updateSize).
     */
    private int width2 = 10;
    private int height2 = 10;
    private String className;
    private UrlClassLoader classLoader = null;
    private String targetFrame = "_self";
    /**
     * Makes the first updateSize apply the size even when it matches the current one.
     */
    private boolean needsResize = true;
    /**
     * Guards against re-entry: setSize can lead back into updateSize or appletResize, and while
     * this is set those calls return at once.
     */
    private boolean resizing = false;

    /**
     * The key joins target, base URL, code and id with no separator. On a cache hit the panel is
     * moved to the new page and frame and its existing applet is added to that page again; on a
     * miss a new panel is built and stored.
     */
    static AppletPanel getOrCreate(PageView pv, HtmlFrame frame, String code,
                           String codeBase, int w, int h, int id) {

        String key = frame.getTarget() + pv.getBaseUrl().toString() + code + id;
        AppletPanel ap = null;
        if ((ap = (AppletPanel) instances.get(key)) != null) {
            ap.page = pv;
            ap.parentFrame = frame;
            pv.addComponent(ap, ap.applet);
        } else {
            ap = new AppletPanel(pv, frame, code, codeBase, w, h);
            instances.put(key, ap);
        }
        return ap;
    }

    /**
     * A code of "Foo.class" or "Foo.CLASS" becomes "Foo". The code base is resolved against the
     * page's base URL, or the page's directory is used instead. If even that URL is malformed the
     * constructor returns early, so the size stays 10x10 and no updateSize is done.
     */
    private AppletPanel(PageView pv, HtmlFrame frame, String code,
                           String codeBase, int w, int h) {
        super(pv);
        this.parentFrame = frame;
        if (code.endsWith(".class") || code.endsWith(".CLASS")) {
            code = code.substring(0, code.lastIndexOf('.'));
        }
        className = code;
        this.codeBase = null;
        if (codeBase != null) {
            // The trailing slash makes the code base resolve as a directory, so class files are
            // looked up inside it and not next to it.
            if (!codeBase.endsWith("/"))
                codeBase += '/';
            try {
                this.codeBase = new URL(pv.getBaseUrl(), codeBase);
            } catch (MalformedURLException e) {
                this.codeBase = null;
            }
        }
        if (this.codeBase == null) {
            String pageUrl = pv.getBaseUrl().toString();
            if (!pageUrl.endsWith("/")) {
                // Drops the last path segment: a page ending in "dir/page.html" gives a base
                // ending in "dir/".
                pageUrl = pageUrl.substring(0, pageUrl.lastIndexOf("/") + 1);
            }
            try {
                this.codeBase = new URL(pageUrl);
            } catch (MalformedURLException e) {
                return;
            }
        }
        width2 = w;
        height2 = h;
        updateSize();
    }

    final void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /**
     * Does nothing once init has run. The two events are queued in order, and because load waits
     * for the loader thread to finish, init runs only after loading has ended.
     */
    final void startLoading() {
        if (flags.layoutRequested) {
            return;
        }
        try {
            classLoader = createLoader(getCodeBase());
            // Thread.interrupted also clears the flag. When it is set, loading is abandoned and
            // the handler is marked finished, but the completion event is still queued.
            if (Thread.interrupted()) {
                flags.finished = true;
                postEvent(9);
                return;
            }
        } catch (IOException e) {
            flags.finished = true;
            postEvent(9);
                return;
        }
        threadGroup = classLoader.getThreadGroup();
        handlerThread = new Thread(threadGroup, this, className + "-handler");
        handlerThread.start();
        // load, then init
        postEvent(1);
        postEvent(2);
    }

    synchronized private void postEvent(int eventType) {
        enqueue(new ElementSpec(eventType));
    }

    synchronized private void enqueue(ElementSpec evt) {
        eventQueue.enqueue(evt);
        // Wakes the handler if it is waiting in nextEvent.
        notify();
    }

    /**
     * Waits in 100 ms steps, so a finished flag set without any notify is still seen. Once
     * finished it returns null, and it drops an event it has already dequeued.
     */
    synchronized private ElementSpec nextEvent() throws InterruptedException {
        while (eventQueue.size() == 0) {
            wait(100);
            if (flags.finished) {
                return null;
            }
        }
        ElementSpec evt = (ElementSpec)eventQueue.dequeue();

        if (flags.finished) {
            return null;
        }
        return evt;
    }

    /**
     * Which branch runs depends on the calling thread: the loader thread builds the applet, and
     * any other thread (the handler started in startLoading) loops over events.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        if (currentThread == loaderThread) {
            // Loads only if no applet instance exists yet. Clearing finished and cancelled removes
            // any leftover state from an earlier destroy or dispose.
            if (!flags.repaintRequested) {
                flags.finished = false;
                flags.cancelled = false;
                try {
                    classLoader = createLoader(getCodeBase());
                        if (Thread.interrupted()) {
                            flags.finished = true;
                            postEvent(9);
                                return;
                            }
                } catch (IOException e) {
                    flags.finished = true;
                        showStatus("Error: IO Error creating ClassLoader");
                    postEvent(9);
                        return;
                }

                // The archives have to reach the loader before loadClass below so that classes can
                // be found in them.
                if (archives != null) {
                    classLoader.setArchives(archives);
                }
                if (className == null) {
                    flags.finished = true;
                } else {
                    // Turns a path-like name into a binary name: "pkg/Foo.class" or "pkg/Foo.java"
                    // becomes "pkg.Foo", and "pkg/Foo" becomes "pkg.Foo".
                    if (className.endsWith(".class")) {
                        className = className.substring(0,
                            className.length() - 6).replace('/', '.');
                    } else if (className.endsWith(".java")) {
                        className = className.substring(0,
                            className.length() - 5).replace('/', '.');
                    } else {
                        className = className.substring(0,
                            className.length()).replace('/', '.');
                    }
                }
                // newInstance needs a public no-argument constructor; the IllegalAccess and
                // Instantiation catches report when it is missing. An interrupt during loading
                // throws the new instance away.
                try {
                    applet =
                        (Applet)classLoader.loadClass(className).newInstance();
                    if (Thread.interrupted()) {
                        flags.finished = true;
                        applet = null;
                        showStatus("killed");
                        return;
                    }
                } catch (ClassNotFoundException e) {
                    flags.finished = true;
                    showStatus("load: class " + className + " not found");
                    return;
                } catch (InstantiationException e) {
                    flags.finished = true;
                    showStatus("load: " + className + " cannot be instantiated");
                    return;
                } catch (IllegalAccessException e) {
                    flags.finished = true;
                    showStatus("load: " + className + " is not public or has no public constructor.");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    flags.finished = true;
                    showStatus("load: error loading " + className);
                    return;
                } catch (ThreadDeath tr) {
                    flags.finished = true;
                    showStatus("load: killed");
                    return;
                } catch (Error e) {
                    flags.finished = true;
                    showStatus("load: error: " + e.getMessage());
                    return;
                } finally {
                    postEvent(9);
                }
                // With the stub set, the applet's parameter, code base and context calls come back
                // to this panel. The applet stays hidden until the start event.
                applet.setStub(this);
                applet.setVisible(false);
                page.addComponent(this, applet);
                flags.repaintRequested = true;
            }
        } else {
            ElementSpec evt;
            // The loop ends when finished is set, on an interrupt, on ThreadDeath, or on event 6.
            // Any other error is reported and the loop goes on.
            while (true) {
                try {
                    evt = nextEvent();
                    if (flags.finished) {
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
                try {
                    switch (evt.type) {
                        case 1: // load
                            // The handler waits in join, so events are never processed while
                            // loading is under way. The loaderThread check keeps a second load
                            // from starting while one is in progress.
                            if (!flags.repaintRequested && loaderThread == null) {
                                setLoaderThread(new Thread(this,
                                            "applet-loader"));
                                    loaderThread.start();
                                    loaderThread.join();
                                    setLoaderThread(null);
                            }
                            break;
                        case 2: // init
                            if (!flags.layoutRequested) {
                                if (!flags.repaintRequested) {
                                    showStatus("Init: applet not loaded.");
                                    break;
                                }
                                applet.setFont(page.getFont(fontIndex));
                                // Zeroing the current size makes updateSize see a change, so the
                                // applet gets its computed size before init runs.
                                width = height = 0;
                                updateSize();
                                applet.init();
                                flags.layoutRequested = true;
                                showStatus("Applet initialized");
                            }
                            break;
                        case 3: // start
                            if (!flags.layoutRequested) {
                                showStatus("Start: applet <" + className +
                                        "> not initialized.");
                                break;
                            }
                            // Does nothing if the applet is already running; validate after start
                            // lays out whatever components start added.
                            if (!flags.sizeChanged) {
                                applet.setVisible(true);
                                updateSize();
                                applet.start();
                                applet.validate();
                                flags.sizeChanged = true;
                                showStatus("Applet started.");
                            }
                            break;
                        case 8: // resize
                            // Forces a fresh layout of the whole page, so the applet's new
                            // requested size can change the page around it.
                            if (page != null && applet != null) {
                                applet.invalidate();
                                PageView pvl = page;
                                LayoutEngine.invalidateLayout();
                                pvl.doLayout();
                            }
                            break;
                        case 9: // loading completed
                            showStatus("Applet Loading Completed");
                            break;
                        case 4: // stop
                            doStop();
                            break;
                        case 5: // destroy
                            // Needs init to have run. It sets cancelled, and dispose checks
                            // cancelled before it will act.
                            if (!flags.layoutRequested) {
                                showStatus("Destroy: applet not stopped.");
                                break;
                            }
                            applet.setVisible(false);
                            applet.destroy();
                            flags.sizeChanged = false;
                            flags.cancelled = true;
                            showStatus("Applet destroyed.");
                            break;
                        case 0: // dispose
                            if (!flags.cancelled) {
                                showStatus("Dispose: applet not destroyed.");
                                break;
                            }
                            // Clearing the loaded flag lets a later load event build a new
                            // instance, and setting finished ends this handler loop at its next
                            // nextEvent.
                            if (page != null) {
                                page.remove(applet);
                            }
                            flags.repaintRequested = false;
                            flags.sizeChanged = false;
                            flags.finished = true;
                            showStatus("Applet disposed.");
                            break;
                        case 6: // release the loader's threads
                            // Stops every thread in the loader's thread group, then leaves the
                            // loop.
                            classLoader.getThreadGroup().stop();
                            return;
                        case 10: // show document
                            // A running applet is stopped before navigation. doStop also clears
                            // page, so later resize and context calls find no page.
                            if (flags.sizeChanged) {
                                doStop();
                            }
                            parentFrame.requestNavigation(1, evt.url.toString(),
                                                          evt.label, null);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showStatus("Applet error: " + e);
                } catch (ThreadDeath t) {
                    return;
                } catch (Error e) {
                    e.printStackTrace();
                    showStatus("Applet error: " + e);
                }
                busy = false;
            }
        }
    }

    /**
     * Only a running applet is hidden and stopped; for any other applet it just reports and
     * returns. Clearing page afterwards makes getDocumentBase, getApplet and getApplets return
     * null until getOrCreate sets a page again.
     */
    private void doStop() {
        if (!flags.sizeChanged) {
            showStatus("Stop: applet not running.");
            return;
        } else {
        applet.setVisible(false);
        applet.stop();
        flags.sizeChanged = false;
        showStatus("Applet stopped.");
        }
        page = null;
    }

    /**
     * Loaders come from UrlClassLoader.getLoader keyed by the code base string, and a null code
     * base uses a fixed key. Being static and synchronized, this method locks on the class, not on
     * the panel.
     */
    synchronized private static UrlClassLoader createLoader(URL codeBase) throws IOException {
        String key;
        if (codeBase == null) {
            key = new String("mailto");
        } else {
            key = codeBase.toString();
        }

        UrlClassLoader cl = UrlClassLoader.getLoader(key, key);

        return cl;
    }

    synchronized private void setLoaderThread(Thread t) {
        loaderThread = t;
    }

    /**
     * Names are upper-cased so that lookups ignore case: "BgColor" and "BGCOLOR" are the same
     * entry. Parameters are ignored once init has run.
     */
    final void setParameter(String s1, String s2) {
        if (flags.layoutRequested) {
            return;
        }
        parameters.put(s1.toUpperCase(), s2);
    }

    public final void start() {
        // Only queues the event; the applet's start runs on the handler thread.
        postEvent(3);
    }

    public final void stop2() {
        // Unlike start, this stops the applet at once on the caller's thread.
        doStop();
    }

    @Override
    final void handleEvent(int e, boolean f) {
        updateSize();
    }

    /**
     * Example: a preferred frame size of 640x480 with margins 8 and 10 gives an inner size of
     * 624x460. With width2 = -50, wt = -50 * -624 / 100 = 312, and a height2 of 100 stays 100.
     * Each result is then raised to the applet's minimum size if that is larger.
     */
    private void updateSize() {
        if (resizing) {
            return;
        }
        resizing = true;
        int oldWidth = width;
        int oldHeight = height;
        Dimension d = parentFrame.getPreferredSize();
        int w1 = d.width - (parentFrame.getMarginWidth() << 1);
        int h1 = d.height - (parentFrame.getMarginHeight() << 1);
        // Clamped to 1 so that a percentage is never taken of a size of zero or less.
        if (w1 < 1) {
            w1 = 1;
        }
        if (h1 < 1) {
            h1 = 1;
        }
        int wt = width2;
        int ht = height2;
        // negative sizes are percentages of the frame
        if (wt < 0) {
            wt = wt * -w1 / 100;
        }
        if (ht < 0) {
            ht = ht * -h1 / 100;
        }
        // The panel is resized only if the target differs from the current size or needsResize is
        // set.
        if (oldWidth != wt || oldHeight != ht || needsResize) {
            int wt2 = wt;
            int ht2 = ht;
            needsResize = false;
            if (applet != null) {
                d = applet.getMinimumSize();
                if (wt2 < d.width)
                    wt2 = d.width;
                if (ht2 < d.height)
                    ht2 = d.height;
            }
            setSize(wt2, ht2);
            if (applet != null) {
                applet.setSize(wt2, ht2);
                applet.validate();
            }
        }
        resizing = false;
    }

    final void setArchives(String[] archives) {
        this.archives = archives;
    }

    final void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame;
    }

    public final boolean isActive() {
        // Reports the running flag, which is set by start and cleared by stop and destroy.
        return flags.sizeChanged;
    }

    public final URL getDocumentBase() {
        if (page != null) {
            return page.getBaseUrl();
        }
        return null;
    }

    public final URL getCodeBase() {
        return codeBase;
    }

    /**
     * A missing name, or a value that is not a String, gives null.
     */
    public final String getParameter(String name) {
        String u = name.toUpperCase();
        Object v = parameters.get(u);
        if (v instanceof String) {
            return (String)v;
        }
        return null;
    }

    /**
     * Ignored during updateSize. If either requested dimension is fixed (not negative), both are
     * replaced by the new values; when both are percentages they are kept. The re-layout itself
     * happens when the handler processes the queued event 8.
     */
    public final void appletResize(int width, int height) {
        if (resizing) {
            return;
        }
        if (width2 >= 0 || height2 >= 0) {
            width2 = width;
            height2 = height;
        }
        Dimension size = new Dimension(width, height);
        enqueue(new ElementSpec(8, size));
    }

    public final AppletContext getAppletContext() {
        return this;
    }

    public final AudioClip getAudioClip(URL url) {
        return null;
    }

    /**
     * Images load through the applet's class loader and are registered with the page so the page
     * can track them; before a loader exists the result is null.
     */
    public final Image getImage(URL url) {
        if (classLoader != null) {
            Image img = classLoader.loadImage(url);
            if (page != null) {
                page.trackImage(img);
            }
            return img;
        }
        return null;
    }

    /**
     * Searches the page's components from last to first and compares the name with each applet's
     * fully qualified class name, so the most recently added match is the one returned.
     */
    public final Applet getApplet(String name) {
        if (page == null) {
            return null;
        }
        for (int i = page.getComponentCount(); i > 0;) {
            Object afo = page.getComponent(--i);
            if (afo instanceof Applet) {
                Applet a = (Applet)afo;
                if (name.equals(a.getClass().getName())) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Lists the page's applets in reverse component order; the result is null when the panel has
     * no page.
     */
    public final Enumeration getApplets() {
        if (page == null) {
            return null;
        }
        Vector v = new Vector();
        for (int i = page.getComponentCount(); i > 0;) {
            Object afo = page.getComponent(--i);
            if (afo instanceof Applet) {
                v.addElement(afo);
            }
        }
        return v.elements();
    }

    public final void showDocument(URL url) {
        // Uses targetFrame, which is "_self" unless setTargetFrame changed it.
        showDocument(url, targetFrame);
    }

    public final void showDocument(URL url, String target) {
        // Only queues the request; the handler stops a running applet first and then asks the
        // parent frame to navigate to the target.
        enqueue(new ElementSpec(10, url, target));
    }

    public final void showStatus(String msg) {
        if (parentFrame != null)
            parentFrame.setStatus(msg);
    }

    public final void setStream(String key, InputStream stream) {
        // not implemented yet
    }

    public final InputStream getStream(String key) {
        // not implemented yet
        return null;
    }

    public final Iterator getStreamKeys() {
        // not implemented yet
                return null;
    }
}
