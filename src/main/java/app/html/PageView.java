/*
 * Holds and shows one HTML page. Nodes handed to addNode form a top-level chain, or go into the
 * current grid container, and the layout engine lays out and paints that chain at the panel's
 * scroll offset. reset builds a fresh parser, layout engine and collections, and it only runs
 * after stop, so the two calls must alternate between pages. setFinished and waitUntilReady
 * coordinate loading with waiting callers through the lock monitor. Embedded components follow
 * scrolling, a small background image is expanded into a tile, and mouse handlers turn link hover
 * and release into navigation requests. A flat text index built from text runs backs find and
 * selection by character offset.
 */
package app.html;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ImageCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * A panel that holds the laid-out page as a chain of Box2 nodes, paints it at the current
 * scroll offset and maps mouse events to links. getParent links each top-level node to the next
 * one appended, not to an enclosing node.
 */
public final class PageView extends JPanel
        implements MouseListener, MouseMotionListener {

    /**
     * started and stopped are opposite flags: reset runs only when stopped and stop only when
     * started. The constructor sets them to stopped so that its own reset call goes through.
     */
    private boolean started;
    private boolean stopped;
    /**
     * Thread that runs the URL fetch task. loadUrlAsync creates it and starts it at once when the
     * panel is visible; otherwise addNotify starts it later while it is still unstarted.
     */
    private Thread loaderThread;
    private HtmlParser loader;
    private FontCache fonts;
    private Image backgroundImage;
    /**
     * True only when backgroundImage holds the tile built by imageUpdate. paintBackground tiles
     * the image only then, and otherwise fills the clip with the background colour.
     */
    private boolean tiled;
    private Color lightColor;
    private Color darkColor;
    /**
     * firstNode and tailNode are the ends of the top-level chain linked through getParent.
     * nodeCount is its length, which doLayout passes to the layout engine.
     */
    private Box2 firstNode;
    private Box2 tailNode;
    private int nodeCount;
    /**
     * HtmlPage entries made by addAnchor, each keyed by the base URL plus a fragment and searched
     * linearly by findAnchor.
     */
    private Vector anchors;
    /**
     * Holds the images registered through trackImage, so that waitUntilReady can wait for them to
     * finish loading.
     */
    private MediaTracker tracker;
    /**
     * componentNodes and components are parallel lists: the node at an index gives the page
     * position of the component at the same index, and applyScroll uses it to move that component.
     */
    private Vector componentNodes;
    private Vector components;
    /**
     * Link node under the pointer as of the last mouseMoved, kept so that a leave request can be
     * sent once the pointer moves off it.
     */
    private Box2 hoverNode;
    private LayoutEngine renderer;
    private HtmlPanel viewport;
    private HtmlFrame context;
    /**
     * The target scroll is where paintComponent should move to, and scrollX/scrollY is where the
     * drawn pixels currently sit. When they differ, paintComponent shifts the existing pixels and
     * repaints only the uncovered strip.
     */
    private int targetScrollX;
    private int targetScrollY;
    private int scrollX;
    private int scrollY;
    /**
     * Node queued by repaintNode. paintComponent draws just that node when the clip matches its
     * bounds, and clears this field either way.
     */
    private Box2 pendingPaint;
    private boolean optimizedDrawing;
    /**
     * Outer containers saved by nested setContainer calls. While container is non-null, addNode
     * sends nodes into it instead of the top-level chain.
     */
    private Stack containerStack;
    private GridPanel container;
    private Box2 lastAdded;
    private Cursor defaultCursor;
    private Cursor waitCursor;
    /**
     * Volatile because it is set during loading and read from other threads through isFinished.
     * waitUntilReady waits on lock until this flag becomes true.
     */
    private volatile boolean finished;
    private Object lock;
    /**
     * Text index: text joins every text run, each with a trailing space. lowerText is its
     * lower-case form, built on demand. nodeStarts and nodeLengths give each run's offset and
     * length within text, indexed like textRuns.
     */
    private String text;
    private String lowerText;
    /** Whether the page had finished loading when the text index was built. */
    private boolean indexComplete;
    private int[] nodeStarts;
    private int[] nodeLengths;
    private TextElement[] textRuns;
    /**
     * Offsets into text of the current selection, end exclusive. Both are -1 when nothing is
     * selected.
     */
    private int selectionStart;
    private int selectionEnd;

    /**
     * Every field is initialised before reset runs, because reset reads started, stopped and
     * context and notifies the context.
     */
    PageView(HtmlFrame context, HtmlPanel viewport) {
        this.started = false;
        this.stopped = true;
        this.tiled = false;
        this.lightColor = Color.white;
        this.darkColor = Color.black;
        this.firstNode = null;
        this.tailNode = null;
        this.nodeCount = 0;
        this.hoverNode = null;
        this.targetScrollX = 0;
        this.targetScrollY = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.pendingPaint = null;
        this.optimizedDrawing = true;
        this.finished = false;
        this.lock = new Object();
        this.text = null;
        this.lowerText = null;
        this.nodeStarts = null;
        this.nodeLengths = null;
        this.textRuns = null;
        this.selectionStart = -1;
        this.selectionEnd = -1;
        this.setOpaque(true);
        this.setLayout(null);
        this.context = context;
        this.viewport = viewport;
        this.fonts = context.getFrameSettings();
        new Cursor(12);
        this.defaultCursor = new Cursor(0);
        this.waitCursor = new Cursor(3);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.reset();
    }

    /**
     * Discards the previous page and prepares an empty one, replacing the parser, layout engine,
     * anchors, components and media tracker. It does nothing unless stop has run since the last
     * reset. It ends with finished true, so waitUntilReady does not block on an empty page.
     */
    final void reset() {
        if (!this.started && this.stopped) {
            this.started = true;
            this.stopped = false;
            this.firstNode = null;
            this.tailNode = null;
            this.nodeCount = 0;
            this.lastAdded = null;
            this.hoverNode = null;
            this.text = null;
            this.lowerText = null;
            this.nodeStarts = null;
            this.nodeLengths = null;
            this.textRuns = null;
            this.selectionStart = -1;
            this.selectionEnd = -1;
            // Listeners are told the selection changed, because it was just dropped together with
            // the text index.
            this.context.notifyProperty("selection", null, null);
            this.backgroundImage = null;
            this.tiled = false;
            this.anchors = new Vector();
            this.containerStack = new Stack();
            this.container = null;
            this.componentNodes = new Vector();
            this.components = new Vector();
            this.tracker = new MediaTracker(this);
            this.targetScrollX = this.targetScrollY = 0;
            this.scrollX = this.scrollY = 0;
            this.loader = new HtmlParser(this.context, this);
            this.renderer = new LayoutEngine(this.viewport, this.context.getMarginWidth(),
                    this.context.getMarginHeight());
            this.setFinished(true, false);
        }
    }

    /**
     * Halts everything for the current page: the fetch thread, the layout worker and the parser.
     * It then marks loading finished to release any waiter, stops every Animatable on the
     * top-level chain and removes all embedded components.
     */
    final void stop() {
        if (this.started && !this.stopped) {
            this.started = false;
            this.stopped = true;
            // Only a tiled background is flushed here, that being the tile image created in
            // imageUpdate.
            if (this.backgroundImage != null && this.tiled) {
                this.tiled = false;
                this.backgroundImage.flush();
            }

            if (this.loaderThread != null) {
                if (this.loaderThread.isAlive()) {
                    this.loaderThread.resume();
                    this.loaderThread.stop();
                }

                this.loaderThread = null;
            }

            this.renderer.stopWorker();
            this.setFinished(true, false);
            this.loader.stop();

            for (Box2 node = this.firstNode; node != null; node = node.getParent()) {
                if (node instanceof Animatable) {
                    ((Animatable) node).stop2();
                }
            }

            this.removeAll();
        }
    }

    /**
     * Blocks until setFinished marks the page finished, going back to waiting after each
     * interrupt. If asked, it then also waits for every image registered with the tracker; an
     * interrupt there ends that wait early without an error.
     */
    final void waitUntilReady(boolean waitForImages) {
        synchronized (this.lock) {
            while (!this.finished) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        if (waitForImages) {
            try {
                this.tracker.waitForAll();
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Parses a page from reader on the calling thread. finished is cleared first so that waiters
     * block meanwhile. Here it is set again only on IOException; a normal return leaves it as
     * parsing left it. Layout is invalidated and redone afterwards.
     */
    final void loadReader(Reader reader, String source, int mode) {
        try {
            this.setFinished(false, false);
            this.loader.parse(reader, source, null, mode);
        } catch (IOException e) {
            this.setFinished(true, false);
        }

        LayoutEngine.invalidateLayout();
        this.doLayout();
    }

    /**
     * Loads url on a separate thread through UrlFetchTask. If the panel is not visible yet, the
     * thread is only created, and addNotify starts it once the panel joins a displayable
     * hierarchy.
     */
    final void loadUrlAsync(URL url, String target) {
        this.setFinished(false, false);
        UrlFetchTask task = new UrlFetchTask(this.context, this, this.loader, url, target);
        this.loaderThread = new Thread(task, "process_url");
        if (this.isVisible()) {
            this.loaderThread.start();
            LayoutEngine.invalidateLayout();
            this.doLayout();
        }

    }

    final boolean isFinished() {
        return this.finished;
    }

    /**
     * Setting finished to true wakes threads waiting on the layout engine's monitor and callers
     * blocked in waitUntilReady. Clearing it wakes nobody. With startAnimations, every Animatable
     * on the top-level chain is started as well.
     */
    final void setFinished(boolean finished, boolean startAnimations) {
        this.finished = finished;
        if (this.finished) {
            synchronized (this.renderer) {
                this.renderer.notifyAll();
            }

            synchronized (this.lock) {
                this.lock.notifyAll();
            }

            if (startAnimations) {
                for (Box2 node = this.firstNode; node != null; node = node.getParent()) {
                    if (node instanceof Animatable) {
                        ((Animatable) node).start();
                    }
                }
            }
        }

    }

    /**
     * optimizedDrawing ends up true only if this panel and every layered pane above it report
     * optimized drawing as enabled. A fetch thread that loadUrlAsync left in state NEW is started
     * here.
     */
    @Override
    public final void addNotify() {
        super.addNotify();
        this.optimizedDrawing = true;

        for (JComponent component = this; component != null;
             component = JLayeredPane.getLayeredPaneAbove(component)) {
            this.optimizedDrawing &= component.isOptimizedDrawingEnabled();
        }

        if (this.loaderThread != null && this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
        }

    }

    /**
     * A non-null panel pushes the current container, possibly null, and becomes current. Null pops
     * back to the previous container, or to the top-level chain when the stack is empty. Calls
     * must nest, each push paired with a later null call.
     */
    final void setContainer(GridPanel panel) {
        if (panel == null) {
            if (!this.containerStack.empty()) {
                this.container = (GridPanel) this.containerStack.pop();
            } else {
                this.container = null;
            }
        } else {
            this.containerStack.push(this.container);
            this.container = panel;
        }

    }

    final GridPanel getContainer() {
        return this.container;
    }

    /**
     * Sends node into the current container when one is set. Otherwise it appends node to the
     * top-level chain by pointing the old tail's getParent at it, and the very first node triggers
     * an immediate layout if the panel is visible. In every case node becomes lastAdded.
     */
    final void addNode(Box2 node) {
        if (this.container != null) {
            this.container.addComponent(node);
        } else if (this.firstNode == null) {
            this.tailNode = node;
            this.firstNode = node;
            this.nodeCount = 1;
            if (this.isVisible()) {
                LayoutEngine.invalidateLayout();
                this.doLayout();
            }
        } else {
            this.tailNode.setParent(node);
            this.tailNode = node;
            ++this.nodeCount;
            // wake the layout engine every 256 appended nodes
            if ((this.nodeCount & 255) == 0) {
                // Since the count is masked, notify fires at counts 256, 512 and so on, but not at
                // 257.
                synchronized (this.renderer) {
                    this.renderer.notify();
                }
            }
        }

        this.lastAdded = node;
    }

    final Box2 getLastAdded() {
        return this.lastAdded;
    }

    /**
     * Adds the component as a child and records it beside its node. It is placed at the node's
     * page location minus the scroll offset, e.g. a node at (40, 900) with scroll (0, 800) puts
     * the component at (40, 100). A null component is ignored.
     */
    final void addComponent(Box2 node, Component component) {
        if (component != null) {
            this.add(component);
            this.componentNodes.addElement(node);
            this.components.addElement(component);
            component.setLocation(node.getLocation().x - this.scrollX, node.getLocation().y - this.scrollY);
        }

    }

    /**
     * Records a named anchor as an HtmlPage for the base URL with "#name" appended, and returns
     * it. If that URL cannot be formed, it returns null and records nothing.
     */
    final HtmlPage addAnchor(String name) {
        try {
            URL anchorUrl = new URL(this.context.getBaseUrl(), "#" + name);
            HtmlPage anchor = new HtmlPage(anchorUrl);
            this.anchors.addElement(anchor);
            return anchor;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Resolves spec against the base URL and returns the first recorded anchor whose base is equal
     * by URL.equals. It returns null when spec is malformed or nothing matches.
     */
    final HtmlPage findAnchor(String spec) {
        URL url;
        try {
            url = new URL(this.context.getBaseUrl(), spec);
        } catch (MalformedURLException e) {
            return null;
        }

        int count = this.anchors.size();

        HtmlPage anchor;
        for (int i = 0; i < count; ++i) {
            anchor = (HtmlPage) this.anchors.elementAt(i);
            if (url.equals(anchor.getBase())) {
                return anchor;
            }
        }

        return null;
    }

    /**
     * Sets the page background from spec, resolved against the base URL. The image starts untiled;
     * prepareImage registers this panel as its observer, so imageUpdate later replaces it with a
     * tile. Any exception leaves no background image.
     */
    final void loadImage(String spec) {
        try {
            this.backgroundImage = this.fetchImage(new URL(this.context.getBaseUrl(), spec));
            this.tiled = false;
            this.trackImage(this.backgroundImage);
            this.prepareImage(this.backgroundImage, this);
        } catch (Exception e) {
            this.backgroundImage = null;
        }

    }

    final Image getImage() {
        return this.backgroundImage;
    }

    /**
     * Every image is added with ID 0, so the tracker's waitForAll in waitUntilReady covers them
     * all.
     */
    final void trackImage(Image image) {
        this.tracker.addImage(image, 0);
    }

    /**
     * Lays out the top-level chain at the viewport's view width, which is passed as both width
     * arguments.
     */
    @Override
    public final void doLayout() {
        super.doLayout();
        int width = this.viewport.getViewSize().width;
        this.renderer.relayout(this.firstNode, this.nodeCount, width, width);
    }

    /**
     * A copy is returned, so callers cannot alter the layout engine's own Dimension.
     */
    final Dimension getContentSize() {
        return new Dimension(this.renderer.getSize());
    }

    final URL getBaseUrl() {
        return this.context.getBaseUrl();
    }

    final Font getFont(int style) {
        return this.fonts.getFont(style);
    }

    final FontMetrics getFontMetrics(int style) {
        return this.fonts.getMetrics(style);
    }

    /**
     * The light and dark contrast colours are chosen by setBackground from the brightness of the
     * background.
     */
    final Color getLightColor() {
        return this.lightColor;
    }

    final Color getDarkColor() {
        return this.darkColor;
    }

    /**
     * Returns the page position of url's fragment target. It gives null when url names another
     * file or has no fragment. Otherwise it gives the location of the first node on the top-level
     * chain whose findByName matches, or the origin (0, 0) when none does.
     */
    final Point getAnchorPoint(URL url) {
        if (!url.sameFile(this.context.getBaseUrl())) {
            return null;
        } else {
            String ref = url.getRef();
            if (ref == null) {
                return null;
            } else {
                Box2 found = null;

                Box2 node;
                for (node = this.firstNode; node != null && found == null;
                     node = node.getParent()) {
                    found = node.findByName(ref);
                }

                if (found != null) {
                    return found.getLocation();
                } else {
                    return new Point(0, 0);
                }
            }
        }
    }

    final Point getScrollPosition() {
        return new Point(this.scrollX, this.scrollY);
    }

    /**
     * Drops any queued single-node paint so that the next paint covers the whole view. The scroll
     * is applied only when it actually changes.
     */
    final void setScroll(int x, int y) {
        this.pendingPaint = null;
        if (this.scrollX != x || this.scrollY != y) {
            this.applyScroll(x, y);
        }

    }

    /**
     * Sets the current and target scroll to the same value, so paintComponent takes no copy-area
     * path and repaints the whole view. Each embedded component moves to its node's position minus
     * the new offset. The components, and this panel when there are any, are marked clean with the
     * RepaintManager before a single repaint of this panel. Finally the frame is told the scroll
     * position changed.
     */
    final void applyScroll(int x, int y) {
        this.scrollX = x;
        this.targetScrollX = x;
        this.scrollY = y;
        this.targetScrollY = y;
        RepaintManager manager = RepaintManager.currentManager(this);
        int count = this.componentNodes.size();

        for (int i = 0; i < count; ++i) {
            Box2 node = (Box2) this.componentNodes.elementAt(i);
            Component component = (Component) this.components.elementAt(i);
            component.setLocation(node.getLocation().x - this.scrollX, node.getLocation().y - this.scrollY);
            if (component instanceof JComponent) {
                manager.markCompletelyClean((JComponent) component);
            }
        }

        if (count > 0) {
            manager.markCompletelyClean(this);
        }

        this.repaint();
        this.context.updateScrollPosition();
    }

    @Override
    public final void paintComponent(Graphics graphics) {
        // A node queued by repaintNode is drawn alone only when this paint's clip is exactly its
        // on-screen rectangle. Any other clip means a wider repaint, so the queue is cleared and
        // the full path runs.
        if (this.pendingPaint != null) {
            Box2 node = this.pendingPaint;
            Point location = node.getLocation();
            Dimension size = node.getSize();
            int left = location.x - this.scrollX;
            int top = location.y - this.scrollY;
            Rectangle clip = graphics.getClipBounds();
            // fast path: the clip is exactly the pending node, so only that node is redrawn
            if (clip.x == left && clip.y == top && clip.width == size.width
                    && clip.height == size.height) {
                Graphics nodeGraphics = graphics.create();
                nodeGraphics.clipRect(left, top, size.width, size.height);
                // The background goes under the node first; after the translate, the node paints
                // in its own coordinates with the origin at its top-left corner.
                this.paintBackground(nodeGraphics);
                nodeGraphics.translate(left, top);
                node.paint(nodeGraphics);
                nodeGraphics.dispose();
                this.pendingPaint = null;
                return;
            }

            this.pendingPaint = null;
        }

        boolean scrolled = false;
        int width = this.viewport.getViewSize().width;
        int height = this.viewport.getViewSize().height;
        graphics.setClip(0, 0, width, height);
        // reuse the already painted area and only repaint the uncovered strip
        if (this.targetScrollY != this.scrollY) {
            int delta;
            // Scrolling down by delta, e.g. from 0 to 30 in a 400-high view, moves rows 30 to 399
            // up by 30 and repaints only the bottom strip starting at y 370, 30 high. A delta of
            // the view height or more copies nothing and keeps the full clip.
            if (this.targetScrollY > this.scrollY) {
                delta = this.targetScrollY - this.scrollY;
                if (delta < height) {
                    graphics.copyArea(0, delta, width, height - delta, 0, -delta);
                    graphics.setClip(new Rectangle(0, height - delta, width, delta));
                }
            } else {
                // Scrolling up mirrors this: the pixels move down by delta and only the top strip
                // of height delta is repainted.
                delta = this.scrollY - this.targetScrollY;
                if (delta < height) {
                    graphics.copyArea(0, 0, width, height - delta, 0, delta);
                    graphics.setClip(new Rectangle(0, 0, width, delta));
                }
            }

            this.scrollY = this.targetScrollY;
            scrolled = true;
        } else if (this.targetScrollX != this.scrollX) {
            int delta;
            if (this.targetScrollX > this.scrollX) {
                delta = this.targetScrollX - this.scrollX;
                if (delta < width) {
                    graphics.copyArea(delta, 0, width - delta, height, -delta, 0);
                    graphics.setClip(new Rectangle(width - delta, 0, delta, height));
                }
            } else {
                delta = this.scrollX - this.targetScrollX;
                if (delta < width) {
                    graphics.copyArea(0, 0, width - delta, height, delta, 0);
                    graphics.setClip(new Rectangle(0, 0, delta, height));
                }
            }

            this.scrollX = this.targetScrollX;
            scrolled = true;
        }

        this.paintContent(graphics);
        // The frame is told of the new position only when this paint moved it.
        if (scrolled) {
            this.context.updateScrollPosition();
        }

    }

    private void paintContent(Graphics graphics) {
        this.paintBackground(graphics);
        this.renderer.paint(graphics, this.scrollX, this.scrollY);
    }

    /**
     * Tiles the background image over the clip, starting each axis at an offset chosen so that
     * tiles stay fixed to the page as it scrolls.
     */
    private void paintBackground(Graphics graphics) {
        Rectangle clip = graphics.getClipBounds();
        if (this.backgroundImage != null && this.tiled) {
            int imageWidth = this.backgroundImage.getWidth(this);
            int imageHeight = this.backgroundImage.getHeight(this);
            // In Java, % keeps the sign of the dividend, so the start lies at or left of clip.x.
            // E.g. scrollX 150, clip.x 0 and tile width 64 give -150 % 64 = -22, putting a tile
            // edge at view x -22, which is page x 128, a multiple of 64.
            int startX = (-this.scrollX - clip.x) % imageWidth + clip.x;

            for (int y = (-this.scrollY - clip.y) % imageHeight + clip.y; y < clip.y + clip.height;
                 y += imageHeight) {
                for (int x = startX; x < clip.x + clip.width; x += imageWidth) {
                    graphics.drawImage(this.backgroundImage, x, y, this.getBackground(), this);
                }
            }

        } else {
            // Without a tile, the clip is filled with the background colour; a null clip paints
            // nothing.
            if (clip != null) {
                graphics.setColor(this.getBackground());
                graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
            }

        }
    }

    /**
     * Receives loading updates for images. When ImageObserver's ALLBITS flag (32) reports the
     * background image complete, it is turned into a tile and tiled is set. An image with no
     * positive size leaves no background.
     */
    @Override
    public final boolean imageUpdate(Image image, int flags, int x, int y, int width,
                                     int height) {
        if (image == this.backgroundImage && (flags & 32) != 0) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            Image tile;
            if (imageWidth > 0 && imageHeight > 0) {
                // Only images wider and taller than 64 are used as they are. One with a side of 64
                // or less is redrawn into a new image, where any side already 64 or more keeps a
                // factor of 1.
                if (imageWidth > 64 && imageHeight > 64) {
                    tile = image;
                } else {
                    // small images are repeated into a tile of at least 64x64
                    int columns = 1;
                    int rows = 1;
                    if (imageWidth < 64) {
                        // E.g. a width of 10 gives 1 + 63 / 10 = 7 columns, a tile 70 wide. Any
                        // width from 1 to 63 reaches at least 64 this way.
                        columns = 1 + 63 / imageWidth;
                    }

                    if (imageHeight < 64) {
                        rows = 1 + 63 / imageHeight;
                    }

                    tile = this.createImage(columns * imageWidth, rows * imageHeight);
                    Graphics tileGraphics = tile.getGraphics();

                    for (int row = 0; row < rows; ++row) {
                        for (int column = 0; column < columns; ++column) {
                            tileGraphics.drawImage(image, column * imageWidth, row * imageHeight, null);
                        }
                    }

                    tileGraphics.dispose();
                    image.flush();
                }
            } else {
                tile = null;
            }

            this.backgroundImage = tile;
            if (this.backgroundImage != null) {
                this.tiled = true;
            }

            this.repaint();
        }

        // Returning false ends further updates once ALLBITS, ERROR or ABORT (mask 0xe0) is set;
        // true asks for more.
        if ((flags & 0xe0) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues node for a single-node paint and requests a repaint of its on-screen rectangle, but
     * only when that rectangle overlaps the view. E.g. a node at page y 1000, 20 high, with scroll
     * 900 and view height 400 sits at view y 100 and is repainted. A NullPointerException raised
     * in here is swallowed.
     */
    final void repaintNode(Box2 node) {
        try {
            if (this.isVisible()) {
                Point location = node.getLocation();
                Dimension size = node.getSize();
                int left = location.x - this.scrollX;
                int top = location.y - this.scrollY;
                if (left < this.viewport.getViewSize().width && top < this.viewport.getViewSize().height
                        && left + size.width > 0 && top + size.height > 0) {
                    this.pendingPaint = node;
                    if (!this.optimizedDrawing) {
                        this.repaint(left, top, size.width, size.height);
                    } else {
                        this.repaint(left, top, size.width, size.height);
                    }

                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Picks contrast colours from the brightest channel. Above 128, the light colour is white and
     * the dark one black; otherwise they swap. E.g. (100, 100, 200) keeps white and black, while
     * (0, 0, 128) swaps them.
     */
    @Override
    public final void setBackground(Color color) {
        super.setBackground(color);
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        int max = Math.max(Math.max(red, green), blue);
        if (max > 128) {
            this.lightColor = Color.white;
            this.darkColor = Color.black;
        } else {
            this.lightColor = Color.black;
            this.darkColor = Color.white;
        }

    }

    @Override
    public final void processMouseEvent(MouseEvent event) {
        // The normal processing delivers the event to this panel's listeners, including itself;
        // the event is then also forwarded to the frame.
        super.processMouseEvent(event);
        this.context.dispatchEvent(event);
    }

    @Override
    public final void processMouseMotionEvent(MouseEvent event) {
        super.processMouseMotionEvent(event);
        this.context.dispatchEvent(event);
    }

    /**
     * Maps the release point to page coordinates by adding the scroll offset. Releasing over a
     * node with a link sends the frame navigation requests with codes 4 and then 1 for that link
     * and its text. Releasing anywhere else clears the selection.
     */
    public final void mouseReleased(MouseEvent event) {
        int x = event.getX() + this.scrollX;
        int y = event.getY() + this.scrollY;
        Box2 node;
        if ((node = this.renderer.elementAt(x, y)) != null && node.getLink() != null) {
            this.context.requestNavigation(4, node.getLink(), node.getText(), null);
            this.context.requestNavigation(1, node.getLink(), node.getText(), null);
        } else {
            this.clearSelection();
        }
    }

    /**
     * Turns selection off on every node of the top-level chain. Nodes held inside containers are
     * not visited here.
     */
    public final void mousePressed(MouseEvent event) {
        for (Box2 node = this.firstNode; node != null; node = node.getParent()) {
            node.setSelectable(false);
        }

    }

    public final void mouseClicked(MouseEvent event) {
    }

    public final void mouseEntered(MouseEvent event) {
    }

    public final void mouseExited(MouseEvent event) {
    }

    /**
     * Tracks, in page coordinates, which link the pointer is over. Entering a different link node
     * sends request code 3 for it, and leaving links altogether sends code 4 for the previous one.
     * Moving straight from one link to another sends only code 3 for the new link.
     */
    public final void mouseMoved(MouseEvent event) {
        int x = event.getX() + this.scrollX;
        int y = event.getY() + this.scrollY;
        Box2 node;
        if ((node = this.renderer.interactAt(x, y)) != null && node.getLink() != null) {
            if (node != this.hoverNode) {
                this.hoverNode = node;
                this.context.requestNavigation(3, this.hoverNode.getLink(),
                        this.hoverNode.getText(), null);
            }
        } else if (this.hoverNode != null) {
            Box2 previous = this.hoverNode;
            this.context.requestNavigation(4, previous.getLink(), previous.getText(), null);
            this.hoverNode = null;
        }

    }

    /**
     * While the pointer is dragged outside the view, the viewport scrolls by how far it
     * overshoots. Past the right or bottom edge the excess is used, e.g. x 650 in a 600-wide view
     * scrolls 50 right. A negative coordinate is used as it is and scrolls back. A coordinate
     * inside the range on its axis becomes 0, so that axis does not move.
     */
    public final void mouseDragged(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        Dimension viewSize = this.viewport.getViewSize();
        // dragging outside the view scrolls by the overshoot
        if (x < 0 || y < 0 || x > viewSize.width || y > viewSize.height) {
            Point position = this.viewport.getViewPosition();
            if (x > viewSize.width) {
                x -= viewSize.width;
            } else if (x > 0) {
                x = 0;
            }

            if (y > viewSize.height) {
                y -= viewSize.height;
            } else if (y > 0) {
                y = 0;
            }

            this.viewport.scrollTo(position.x + x, position.y + y);
        }

    }

    /**
     * URLs under the local cache prefix are looked up in the frame's image cache. The key is the
     * path after the prefix, with backslashes turned into slashes and then lower-cased, e.g.
     * file:/localcache/Img\A.GIF gives img/a.gif. With no cache handler the result is null. Any
     * other URL is fetched through UrlFetcher.
     */
    public final Image fetchImage(URL url) {
        Image image = null;
        String spec = url.toString();
        if (spec.startsWith("file:/localcache/")) {
            ImageCache cache;
            if ((cache = this.context.getHandler()) != null) {
                image = cache.getImage2(spec.replace('\\', '/').substring("file:/localcache/".length()).toLowerCase());
            }
        } else {
            UrlFetcher fetcher;
            image = (fetcher = new UrlFetcher(url)).getImage();
        }

        return image;
    }

    // joins the text of all text runs, each followed by a space, and records each run's offset and length
    private void buildTextIndex() {
        // The index is built once per page and reused until reset nulls text; one built while the
        // page was still loading, or before its first node came, is built again.
        if (this.text == null || !this.indexComplete) {
            this.indexComplete = this.finished && this.firstNode != null;
            // lowerText is dropped, so the next case-insensitive find lower-cases the new text.
            this.lowerText = null;
            if (this.firstNode == null) {
                this.text = "";
                this.nodeStarts = new int[0];
                this.nodeLengths = new int[0];
                this.textRuns = new TextElement[0];
            } else {
                ArrayList runs = new ArrayList();

                for (Box2 node = this.firstNode; node != null; node = node.getParent()) {
                    if (node instanceof TextElement) {
                        runs.add(node);
                    }

                    // Grid containers add their runs to the same list through collectChildren.
                    // That list must hold only TextElement objects, or the toArray into
                    // TextElement[] below fails.
                    if (node instanceof GridPanel) {
                        ((GridPanel) node).collectChildren(runs);
                    }
                }

                this.textRuns = new TextElement[runs.size()];
                runs.toArray(this.textRuns);
                this.nodeStarts = new int[this.textRuns.length];
                this.nodeLengths = new int[this.textRuns.length];
                StringBuffer buffer = new StringBuffer();

                String run;
                for (int i = 0; i < this.textRuns.length; ++i) {
                    run = this.textRuns[i].getText2();
                    run += " ";
                    buffer.append(run);
                    // Offsets accumulate, e.g. runs "ab" and "cde" give text "ab cde " with starts
                    // 0 and 3 and lengths 3 and 4; each length includes the added space.
                    this.nodeStarts[i] = 0;
                    if (i > 0) {
                        this.nodeStarts[i] = this.nodeStarts[i - 1] + this.nodeLengths[i - 1];
                    }

                    this.nodeLengths[i] = run.length();
                }

                run = buffer.toString();
                this.text = run;
            }
        }
    }

    /**
     * Searches the text index from offset from and returns the match offset, or -1. Without
     * matchCase, both text and query are lower-cased. Backwards, a match must start at or before
     * from minus the query length, so it ends by from; e.g. from 10 with a 3-char query allows
     * starts up to 7. A limit of 0 or less returns -1.
     */
    public final int findText(int from, String query, boolean matchCase, boolean backwards) {
        this.buildTextIndex();
        String haystack = null;
        if (!matchCase) {
            if (this.lowerText == null) {
                this.lowerText = this.text.toLowerCase();
            }

            haystack = this.lowerText;
            query = query.toLowerCase();
        } else {
            haystack = this.text;
        }

        if (backwards) {
            int limit;
            if ((limit = from - query.length()) <= 0) {
                return -1;
            } else {
                return haystack.lastIndexOf(query, limit);
            }
        } else {
            return haystack.indexOf(query, from);
        }
    }

    /**
     * Returns the indices of the consecutive runs covering [start, end). These run from the first
     * run whose end passes start through the first run from there whose end reaches end. With
     * starts 0 and 3 and lengths 3 and 4, the range 1 to 5 gives runs 0 and 1. An empty array
     * means end lies past the last run.
     */
    private int[] nodesInRange(int start, int end) {
        Asserts.assertCondition(this.text != null && start >= 0 && end >= 0 && end > start);
        int first = -1;
        int last = -1;

        int i;
        for (i = 0; i < this.textRuns.length; ++i) {
            if (first == -1 && start < this.nodeStarts[i] + this.nodeLengths[i]) {
                first = i;
            }

            if (first != -1 && end <= this.nodeStarts[i] + this.nodeLengths[i]) {
                last = i;
                break;
            }
        }

        if (first != -1 && last != -1) {
            i = last - first + 1;
            int[] indices = new int[i];

            for (int j = 0; j < i; ++j) {
                indices[j] = first + j;
            }

            return indices;
        } else {
            return new int[0];
        }
    }

    /**
     * Selects the text between start and end, end exclusive. If either is -1, it only clears.
     * Otherwise the old selection is cleared first, and the new range is applied only when both
     * offsets lie within the text and end exceeds start.
     */
    public final void selectRange(int start, int end) {
        if (start != -1 && end != -1) {
            this.buildTextIndex();
            this.clearSelection();
            if (start >= 0 && start <= this.text.length() && end >= 0 && end <= this.text.length()) {
                if (end - start < 1) {
                    return;
                }

                int[] indices;
                if ((indices = this.nodesInRange(start, end)).length == 0) {
                    return;
                }

                for (int i = 0; i < indices.length; ++i) {
                    int index = indices[i];
                    // Offsets are made run-relative. The first run starts at start minus its
                    // offset, the last ends at end minus its offset, and runs in between are
                    // selected whole. E.g. range 1 to 5 over "ab " and "cde " selects 1 to 3 in
                    // the first run and 0 to 2 in the second.
                    int runStart = 0;
                    int runEnd = this.nodeLengths[index];
                    if (i == 0) {
                        runStart = start - this.nodeStarts[index];
                    }

                    if (i == indices.length - 1) {
                        runEnd = end - this.nodeStarts[index];
                    }

                    this.textRuns[index].setSelection(runStart, runEnd);
                    if (i == 0) {
                        // scroll so that the start of the selection is centred when it is not visible
                        Point position = this.getScrollPosition();
                        Rectangle visible = new Rectangle(position, this.viewport.getViewSize());
                        Rectangle bounds = this.textRuns[indices[0]].getRangeBounds(runStart, runEnd);
                        if (!visible.contains(bounds)) {
                            Dimension contentSize = this.viewport.getContentSize();
                            // Centres the bounds in the view, e.g. bounds at x 500, 100 wide, in a
                            // 300-wide view gives 500 - 100 = 400. The result is then clamped so
                            // that the view stays inside the content. A range larger than the view
                            // scrolls that axis to 0.
                            int scrollToX = bounds.width > visible.width
                                    ? 0 : bounds.x - (visible.width - bounds.width) / 2;
                            int scrollToY = bounds.height > visible.height
                                    ? 0 : bounds.y - (visible.height - bounds.height) / 2;
                            if (scrollToX + visible.width > contentSize.width) {
                                scrollToX = contentSize.width - visible.width;
                            }

                            if (scrollToX < 0) {
                                scrollToX = 0;
                            }

                            if (scrollToY + visible.height > contentSize.height) {
                                scrollToY = contentSize.height - visible.height;
                            }

                            if (scrollToY < 0) {
                                scrollToY = 0;
                            }

                            this.viewport.scrollTo(scrollToX, scrollToY);
                        }
                    }
                }

                // Offsets are stored only after a selection has been applied; getSelectedText and
                // clearSelection rely on them.
                this.selectionStart = start;
                this.selectionEnd = end;
                this.context.notifyProperty("selection", null, null);
                this.repaint();
            }
        } else {
            this.clearSelection();
        }
    }

    /**
     * Clears the selection on each run covered by the stored offsets, then resets both offsets to
     * -1, notifies listeners and repaints. It does nothing when nothing is selected.
     */
    private void clearSelection() {
        if (this.selectionStart != -1 || this.selectionEnd != -1) {
            this.buildTextIndex();
            int[] indices = this.nodesInRange(this.selectionStart, this.selectionEnd);

            for (int i = 0; i < indices.length; ++i) {
                int index = indices[i];
                this.textRuns[index].clearSelection();
            }

            this.selectionStart = -1;
            this.selectionEnd = -1;
            this.context.notifyProperty("selection", null, null);
            this.repaint();
        }
    }

    public final int getSelectionStart() {
        return this.selectionStart;
    }

    public final int getSelectionEnd() {
        return this.selectionEnd;
    }

    /**
     * Cut from the text index, so runs are separated by the added spaces. Returns an empty string
     * when nothing is selected.
     */
    public final String getSelectedText() {
        this.buildTextIndex();
        return this.selectionStart != -1 && this.selectionEnd != -1
                ? this.text.substring(this.selectionStart, this.selectionEnd) : "";
    }
}
