/*
 * A node in a tree of frames: either a frameset that holds child frames arranged in a
 * column-by-row grid, or a leaf that owns one HtmlPanel added to the host panel. While a page is
 * parsed, pushFrameset, addFrame and popFrameset use frameStack to find the frameset that is
 * currently open. The outermost pop installs that frameset as this frame's only child and removes
 * this frame's own view. Loading resolves a URL against the base URL, then either replays content
 * from the shared slot cache or asks the view to fetch it. layoutFrames splits a rectangle among
 * columns and rows and recurses, and every state change reaches the host as a property-change
 * event.
 */
package app.html;

import com.velvalix.shared.ui2.ColorScheme;
import com.velvalix.shared.ui2.ImageCache;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

public final class HtmlFrame {
    /**
     * Framesets opened by pushFrameset and not yet closed; the top entry is the one that new
     * frames and nested framesets attach to.
     */
    private Stack frameStack = new Stack ();

    /**
     * Null while this frame is a frameset; a leaf frame renders through it.
     */
    private HtmlPanel view;

    private DocumentPanel host;

    /**
     * previousUrl holds the base URL as it was just before the last resolve or same-page jump.
     */
    private URL baseUrl, previousUrl;

    private String target;

    /**
     * Raised while setBaseUrl fires its event, so a resolveUrl call made during that event returns
     * without changing anything.
     */
    private boolean settingUrl = false;

    /**
     * Suffix counter for child names generated by createId; removeChildren resets it.
     */
    private int idCounter = 0;

    private boolean frameset;

    private String statusText = "_self 0 0";

    private int marginWidth = 10, marginHeight = 10;

    /**
     * Column widths and row heights, each with a parallel type code: 1 means a percentage of the
     * available size, 2 means a weight that shares the leftover space, and any other code means
     * fixed pixels. The default is one column and one row, each at 100 percent.
     */
    private int[] widths = new int[] {100};

    private int[] widthTypes = new int[] {1};

    private int[] heights = new int[] {100};

    private int[] heightTypes = new int[] {1};

    private Vector children = new Vector ();

    private ImageCache handler = null;

    private boolean resizable = true;

    private ColorScheme callback = null;

    /**
     * Creates an empty root frameset with no view; the first loadPage call runs clear, which turns
     * it into a leaf.
     */
    HtmlFrame (DocumentPanel host, String target) {
        this.host = host;
        this.target = target;
        frameset = true;
    }

    /**
     * Builds a frameset node for pushFrameset, storing the given grid arrays themselves rather
     * than copies of them.
     */
    private HtmlFrame (
            DocumentPanel host,
            String target,
            int[] widths,
            int[] widthTypes,
            int[] heights,
            int[] heightTypes) {
        this.host = host;
        this.target = target;

        this.widths = widths;
        this.widthTypes = widthTypes;
        this.heights = heights;
        this.heightTypes = heightTypes;

        frameset = true;
    }

    /**
     * Builds a leaf frame that adds its own view to the host, uses hspace and vspace as margins,
     * and loads url at once with no referer.
     */
    private HtmlFrame (
            DocumentPanel host,
            String url,
            String target,
            String referer,
            int hspace,
            int vspace,
            int depth) {
        this.host = host;
        this.target = target;
        frameset = false;

        view = new HtmlPanel (this, depth);
        host.add(view);

        marginWidth = hspace;
        marginHeight = vspace;
        loadPage(url, null);
    }

    /**
     * Appends this frame's target, then, for framesets, every descendant's target in depth-first
     * order.
     */
    final void collectTargets (Vector v) {
        v.addElement(target);
        if (frameset) {
            if (children.size() < 1) return;
            for (int i = 0; i < children.size(); i++) {
                ((HtmlFrame) children.elementAt(i)).collectTargets(v);
            }
        }
    }

    /**
     * A frameset with no children adds nothing, and neither do its descendants. Otherwise the
     * frameset's entry, carrying its grid and child count, comes before its children's entries in
     * pre-order. A leaf adds its URL, its target and its scroll position.
     */
    final void emitFrames (SyncQueue sq) {
        if (frameset) {
            if (children.size() < 1) return;

            sq.enqueue(new FrameInfo (
                    getBaseUrlText(),
                    target,
                    widths, widthTypes,
                    heights, heightTypes,
                    children.size()));

            for (int i = 0; i < children.size(); i++) {
                HtmlFrame child = (HtmlFrame) children.elementAt(i);
                child.emitFrames(sq);
            }
        } else {
            sq.enqueue(new FrameInfo (getBaseUrlText(), target, view.getViewPosition()));
        }
    }

    /**
     * Searches depth-first and returns the first frame whose target equals the argument, or null
     * if there is none. target must be non-null, because equals is called on it.
     */
    public final HtmlFrame findFrame (String target) {
        if (target.equals(this.target)) return this;
        HtmlFrame child = null;

        if (frameset) {
            for (int i = 0, n = children.size(); i < n && child == null; i++) {
                child = ((HtmlFrame) children.elementAt(i)).findFrame(target);
            }
        }
        return child;
    }

    final FontCache getFrameSettings () {
        return host.getNavigator();
    }

    final String getHostName () {
        return host.getLocationText();
    }

    final String getTarget () {
        return target;
    }

    final void setTitle (String title) {
        // Only the frame named "_top" changes the host's document title.
        if ("_top".equals(target)) host.setDocumentTitle(title); 
    }

    final URL getBaseUrl () {
        return baseUrl;
    }

    final void setBaseUrl (URL baseUrl) {
        this.baseUrl = baseUrl;
        settingUrl = true;
        if ("_top".equals(target)) host.firePropertyChange(
                "documentBase",
                null,
                getBaseUrlText());
        settingUrl = false;
    }

    final String getBaseUrlText () {
        if (baseUrl == null) return "";
        else return baseUrl.toString();
    }

    final void resolveUrl (String url) throws MalformedURLException {
        if (settingUrl) return;
        previousUrl = baseUrl;
        if (baseUrl == null) baseUrl = new URL (url);
        else baseUrl = new URL (baseUrl, url);
        setBaseUrl(baseUrl);
    }

    final void navigate (String url, String target) {
        Object iterator = null;

        String target2 = target;
        String url2 = url;
        HtmlFrame frame = this;
        // A frameset ignores the same-page check and always goes through loadPage, whose clear
        // call turns it into a leaf.
        if (frame.frameset) {
            frame.loadPage(url2, target2);
        } else {
            URL cached = null;
            try {
                cached = new URL (frame.baseUrl, url2);
            } catch (MalformedURLException e) {}

            // With no explicit target and a URL that DownloadSaver.sameResource matches to the
            // current page, only the base URL and the view's target change, and the scroll bars
            // are adjusted, with no reload. If parsing failed, cached is null.
            if (target2 == null && DownloadSaver.sameResource(cached, frame.baseUrl)) {
                frame.previousUrl = frame.baseUrl;
                frame.setBaseUrl(cached);
                frame.view.setTarget(frame.baseUrl);
                frame.view.adjustScrollBars(false);
            } else {
                frame.clear();
                frame.loadPage(url2, target2);
            }
        }
    }

    /**
     * A frameset becomes a leaf with a fresh depth-0 view, and the host is re-validated; a leaf
     * instead refreshes and resets its existing view. In both cases the title becomes "empty" and
     * the handler is dropped.
     */
    final void clear () {
        if (frameset) {
            removeChildren();
            frameset = false;
            view = new HtmlPanel (this, 0);
            host.add(view);
            host.validate();
        } else {
            view.refresh();
            view.reset();
        }
        setTitle("empty");
        handler = null;
    }

    /**
     * Discards all children, including a leaf's view, and leaves an empty frameset; the next load
     * then rebuilds a view through clear.
     */
    final void stop () {
        removeChildren();
        frameset = true;
    }

    final void loadHtml (String html) {
        if (frameset) clear();
        // The string's exact length is passed, while loadFrom passes -1 because a reader's length
        // is unknown.
        view.loadContent(new StringReader (html), "text/html", html.length());
    }

    final void loadFrom (Reader r, String mimetype) {
        if (frameset) clear();
        view.loadContent(r, mimetype, -1);
    }

    final void loadPage (String url, String referer) {
        if (frameset) clear();

        try {
            resolveUrl(url);
        } catch (MalformedURLException er) {
            // A malformed URL is reported as a small inline HTML page instead of an exception.
            loadHtml("Malformed URL :" + url + "<br>cannot load");
            return;
        }
        setTitle(getBaseUrlText());
        TokenReader cached = null;
        SlotCache reset = null;
        // Cached content is replayed only when the cache exists, the URL resolved, no referer was
        // given, and the cache holds a loaded entry for the URL. loadContent takes no URL, so the
        // view's target is then set separately.
        if ((reset = HtmlDocument.getCache()) != null && baseUrl != null && referer == null && (cached = reset.findLoaded(baseUrl)) != null) {
            view.loadContent(cached, cached.getName(), cached.length);
            view.setTarget(baseUrl);
        } else {
            view.loadPage(baseUrl, referer);
        }
    }

    final void setActive (boolean active) {
        if (view != null) view.layout(active);
    }

    final Dimension getPreferredSize () {
        // Framesets report a zero preferred size.
        if (!frameset) return view.getViewSize();
        else return new Dimension (0, 0);
    }

    /**
     * The new frameset's name is built from the currently open frameset, or from this frame, plus
     * a counter: for target "_top", successive calls give "_top#0" and then "_top#1". The frameset
     * is attached to the tree only when it is popped.
     */
    final void pushFrameset (int[] widths, int[] widthTypes, int[] heights, int[] heightTypes) {
        HtmlFrame currentFrame = this;
        if (!frameStack.empty()) currentFrame = (HtmlFrame) frameStack.peek();

        HtmlFrame f = new HtmlFrame (
                host,
                createId(currentFrame),
                widths, widthTypes,
                heights, heightTypes);

        frameStack.push(f);
    }

    /**
     * Does nothing when no frameset is open. If another frameset is still open beneath the popped
     * one, the popped one is added to it as a child. Otherwise it is the outermost frameset: this
     * frame discards its old children, becomes a frameset with that single child, and detaches its
     * own view from the host.
     */
    final void popFrameset () {
        if (frameStack.empty()) return;

        HtmlFrame f = (HtmlFrame) frameStack.pop();

        if (!frameStack.empty()) {

            HtmlFrame parent = (HtmlFrame) frameStack.peek();
            parent.addChild(f);
        } else {
            if (frameset) removeChildren();
            frameset = true;
            children.addElement(f);
            if (view != null) {
                host.remove(view);
                HtmlPanel disposedView = view;
                view = null;
                host.validate();
                disposedView.refresh();
            }
        }
    }

    /**
     * A negative depth is clamped to 0. If either margin is zero or more, a negative one becomes
     * 0; if both are negative, both stay negative. The URL is resolved against this frame's base,
     * not against the open frameset's base, and a malformed URL adds no frame.
     */
    final void addFrame (String url, String name, int hspace, int vspace, int depth) {
        HtmlFrame currentFrame = this;
        if (!frameStack.empty()) currentFrame = (HtmlFrame) frameStack.peek();

        try {
            if (depth < 0) depth = 0;
            if (hspace >= 0 || vspace >= 0) {
                if (hspace < 0) hspace = 0;
                if (vspace < 0) vspace = 0;
            }

            String url2 = new URL (this.baseUrl, url).toString();
            if (name == null) {
                name = createId(currentFrame);
            }

            currentFrame.addChild(new HtmlFrame (host, url2, name, null, hspace, vspace, depth));
        } catch (MalformedURLException er) {}
    }

    /**
     * Leaves ignore new children, and so does a full grid: for example, 2 columns by 3 rows accept
     * at most 6 children, and any further ones are dropped.
     */
    private void addChild (HtmlFrame f) {
        if (!frameset) return;

        if (children.size() < widths.length * heights.length) children.addElement(f);
    }

    /**
     * Recursively empties framesets and removes a leaf's view from the host, then resets idCounter
     * so generated names start again at "#0".
     */
    private void removeChildren () {
        if (frameset) {
            int i = 0, n = children.size();
            for (; i < n; i++) {
                ((HtmlFrame) children.elementAt(i)).removeChildren();
            }
            children = new Vector ();
        } else if (view != null) {
            view.refresh();
            host.remove(view);
            view = null;
        }
        idCounter = 0;
    }

    final void layoutFrames (int x0, int y0, int w0, int h0) {
        if (frameset) {
            int remaining = 0;

            int[] rw = new int[widths.length];
            int[] rh = new int[heights.length];

            // hdynamic starts at the full width and loses each percentage and fixed column;
            // weighted columns are summed in hpixels and left at 0 for now.
            int hdynamic = w0, hpixels = 0;
            for (int i = 0; i < widths.length; i++) {
                if (widthTypes[i] == 1) {
                    remaining = rw[i] = widths[i] * w0 / 100;
                    hdynamic -= remaining;
                } else if (widthTypes[i] == 2) {
                    hpixels += widths[i];
                    rw[i] = 0;
                } else {
                    hdynamic -= widths[i];
                    rw[i] = widths[i];
                }
            }

            // Leftover width is split among weighted columns in proportion to their weights: for
            // example, w0=800 with widths {25,1,2} and types {1,2,2} gives 200 to the percentage
            // column and 600 left over, which becomes 200 and 400.
            if (hdynamic > 0 && hpixels > 0) {
                for (int i = 0; i < widths.length; i++) {
                    if (widthTypes[i] == 2) {
                        rw[i] = hdynamic * widths[i] / hpixels;
                    }
                }
            } else if (hdynamic != 0) {
                // Otherwise, when any surplus or deficit remains, every column is scaled by
                // hdynamic*rw/(w0-hdynamic): for example, w0=800 with two fixed 300-pixel columns
                // leaves 200, and each column becomes 300+200*300/600=400.
                for (int i = 0; i < widths.length; i++) {
                    remaining = 0;
                    if (remaining == 0) remaining = remaining + hdynamic * rw[i] / (w0 - hdynamic);
                    rw[i] += remaining;
                }
            }

            // Rows follow the same percentage, weight and fixed rules, using h0.
            int vdynamic = h0, vpixels = 0;
            remaining = 0;
            for (int i = 0; i < heights.length; i++) {
                if (heightTypes[i] == 1) {
                    remaining = rh[i] = heights[i] * h0 / 100;
                    vdynamic -= remaining;
                } else if (heightTypes[i] == 2) {
                    vpixels += heights[i];
                    rh[i] = 0;
                } else {
                    vdynamic -= heights[i];
                    rh[i] = heights[i];
                }
            }

            if (vdynamic > 0 && vpixels > 0) {
                for (int i = 0; i < heights.length; i++) {
                    if (heightTypes[i] == 2) {
                        rh[i] = vdynamic * heights[i] / vpixels;
                    }
                }
            } else if (vdynamic != 0) {
                for (int i = 0; i < heights.length; i++) {
                    remaining = 0;
                    if (remaining == 0) remaining = remaining + (vdynamic * rh[i]) / (h0 - vdynamic);
                    rh[i] += remaining;
                }
            }

            // Children fill the grid row by row: with 2 columns, children 0 and 1 share the first
            // row, and child 2 starts the next row back at x0.
            int i = 0, j = 0, ax = x0, ay = y0;
            for (int k = 0, n = children.size(); k < n; k++) {
                HtmlFrame f = (HtmlFrame) children.elementAt(k);
                f.layoutFrames(ax, ay, rw[i], rh[j]);
                ax += rw[i++];
                if (i >= rw.length) {
                    i = 0;
                    ax = x0;
                    ay += rh[j++];
                }
            }
        } else {
            // A leaf's view may already be null after removal, so it is sized only when present.
            if (view != null) view.setBounds(x0, y0, w0, h0);
        }
    }

    final void setProgress (int todo, int done) {
        statusText = todo + " " + done + " " + target;
        host.firePropertyChange("parsingProgress", null, statusText);
    }

    /**
     * "_self" is replaced by this frame's own name, and the URL is made absolute against the base
     * when it parses; otherwise it is passed on unchanged. target must be non-null.
     */
    final void requestNavigation (int depth, String url, String target, String referer) {
        if (target.equals("_self")) target = this.target;

        try {
            URL cached;
            url = (cached = new URL (baseUrl, url)).toString();
        } catch (MalformedURLException e) {}

        MessageInfo ui = new MessageInfo (depth, url, target, referer);
        host.dispatchToDocuments(ui);
    }

    final void updateScrollPosition () {
        // Only the frame whose target matches the host's current location reports its scroll
        // position; a frameset reports the origin.
        if (host.getCurrentLocation().equals(target)) host.firePropertyChange(
                "scrollPosition",
                null,
                (!frameset ? view.getViewPosition() : new Point (0, 0)));
    }

    final void setStatus (String text) {
        host.setStatus(text);
    }

    final void dispatchEvent (AWTEvent e) {
        host.processEvent(e);
    }

    /**
     * Increments the counter of the given frame, not this frame's, so names are unique per parent.
     */
    private static String createId (HtmlFrame f) {
        String id = f.target + "#" + f.idCounter;
        f.idCounter++;
        return id;
    }

    final URL getPreviousUrl () {
        return previousUrl;
    }

    final int getMarginWidth () {
        return marginWidth;
    }

    final int getMarginHeight () {
        return marginHeight;
    }

    public final HtmlPanel getView () {
        return view;
    }

    final void notifyProperty (String name, Object oldValue, Object newValue) {
        // The old and new values are not forwarded; listeners receive only the property name.
        host.firePropertyChange(name, null, null);
    }

    public final void setHandler (ImageCache handler) {
        this.handler = handler;
    }

    public final ImageCache getHandler () {
        return handler;
    }

    public final void setResizable (boolean resizable) {
        this.resizable = resizable;
    }

    public final boolean isResizable () {
        return resizable;
    }

    public final void setCallback (ColorScheme callback) {
        this.callback = callback;
    }

    public final ColorScheme getCallback () {
        return callback;
    }
}
