/*
 * Displays an image in a page box while it loads in the background. The constructor resolves the
 * source against the page base URL and asks the page to fetch it. imageUpdate receives the
 * loader's callbacks, and handleEvent sizes the box, blocking briefly on a shared lock until
 * imageUpdate supplies a missing width or height. Size fields stay -1 until known, and getCount
 * turns them into the box size. For image maps, hitTest picks the href and target that getLink and
 * getText report; start enables progressive repaints and stop2 ends them.
 */
package app.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

class ImageElement
        extends Box2 implements Animatable, ImageObserver
{

    // Lock for synchronizing image dimension changes.

    private Object lock = new Object();
    /**
     * Row of the last partial repaint, used to throttle repaints while pixels arrive.
     */
    private int lastUpdate = 0;

    private Image image;

    /**
     * Set once loading fails or stop2 runs; after that imageUpdate ignores callbacks and paint
     * draws only the placeholder outline.
     */
    private volatile boolean done = false;

    private volatile boolean animating = false;

    // Image size, -1 until it is known.

    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * Margin on each side of the image, counted twice in the box size by getCount.
     */
    private int offsetY = 0;
    private int offsetX = 0;

    // 0 = full height, 1 = half height, 2 = at most 10 pixels.

    private int scaleMode = 0;

    // Link/Target in the case that is this image is an image map.

    private String href = null;
    private String target = null;

    // True if this image is used as an image map.

    private boolean serverMap = false;
    /**
     * Regions come from a page anchor found by link; hitTest checks this before serverMap.
     */
    private boolean mapFromFile = false;

    ImageElement(PageView page, String s, int i, int j) {
        super(page);

        // Sizes from the markup; a negative value means unknown, to be filled in from the image.
        imageWidth = i;
        imageHeight = j;

        image = null;

        URL url;
        try {
            url = new URL(this.page.getBaseUrl(), s);
        } catch (MalformedURLException bursterror) {
            // On a bad URL image stays null, so paint draws only the placeholder and handleEvent
            // skips the wait.
            return;
        }

        image = page.fetchImage(url);
        if (image != null) {
            page.trackImage(image);
        }
    }

// Override of box methods.

    public final void start() {
        animating = true;
        if (image != null) {
            // Starts loading with this as observer, so imageUpdate begins to receive callbacks.
            page.prepareImage(image, this);
        }
    }

    public final void stop2() {
        animating = false;
        done = true;
    }

    public boolean imageUpdate(Image image1, int i, int j, int k, int l, int i1) {
        if (done) {
            // Returning false tells the loader to send no more callbacks.
            return false;
        }

        // If the image load failed or was aborted...

        if ((i & (ABORT | ERROR)) != 0) {
            done = true;

            // Wakes handleEvent if it is waiting for dimensions that will now never arrive.
            synchronized (lock) {
                lock.notify();
            }
        }

        // If the image dimensions are affected: store, reformat, notify
        // the waiting thread (if any).

        int j1 = WIDTH | HEIGHT;
        if ((i & j1) != 0) {
            // Only values still unknown are stored; sizes from the markup or earlier callbacks are
            // kept.
            if (imageWidth < 0 || imageHeight < 0)
                synchronized (lock) {
                    if ((i & WIDTH) != 0 && imageWidth < 0) {
                        imageWidth = l;
                    }
                    if ((i & HEIGHT) != 0 && imageHeight < 0) {
                        imageHeight = i1;
                    }

                    // Both known: resize the box and release the waiting layout thread.
                    if (imageWidth > 0 && imageHeight > 0) {
                        getCount();
                        lock.notify();
                    }
                }
        }

        if (animating) {
            int k1 = SOMEBITS | ALLBITS | FRAMEBITS;
            if ((i & k1) != 0) {
                // Repaint partial loads only every 20 pixel rows.
                if ((i & SOMEBITS) == SOMEBITS) {
                    // k is the top row of the new pixels; with lastUpdate 0, rows 5 and 19 are
                    // skipped and row 20 repaints.
                    if (k - lastUpdate >= 20) {
                        lastUpdate = k;

                        page.repaintNode(this);
                    }
                } else {
                    page.repaintNode(this);
                }
            }
        }

        // Stop receiving updates once the image is complete, failed or aborted.

        int l1 = ERROR | ABORT | ALLBITS;
        // Keep receiving callbacks until the image is complete, has failed or was aborted.
        return (i & l1) == 0;
    }

    final void handleEvent(int i, boolean flag) {
        // If the image dimensions have not yet been specified: wait
        // (up to two seconds) for them to arrive.

        if (image != null && !done) {
            if (imageWidth < 0 || imageHeight < 0) {
                // These calls also register this as observer and return -1 while the size is
                // unknown.
                int j = image.getWidth(this);
                int k = image.getHeight(this);


                synchronized (lock) {
                    if (imageWidth < 0) {
                        imageWidth = j;
                    }
                    if (imageHeight < 0) {
                        imageHeight = k;
                    }

                    if (imageWidth < 0 || imageHeight < 0) {

                        try {
                            // wait releases the lock so imageUpdate can store the size and notify;
                            // after two seconds layout goes on with whatever is known.
                            lock.wait(2000);
                        } catch (InterruptedException bursterror1) {
                        }
                    }
                }
            }
        }

        // Sizes the box even when the size is unknown, giving a 10 by 10 placeholder plus margins.
        getCount();
    }

    final void paint(Graphics g) {
        if (!done && image != null) {

            // An opaque foreground fills the whole box, margins included, behind the image.
            if (foreground != null) {
                g.setColor(foreground);
                g.fillRect(0, 0, width, height);
                g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight,
                        this);
            } else if (page.getImage() != null) {
                // The page has a background image, so no fill is given and it shows through
                // transparent pixels.
                g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight,
                        this);
            } else {
                // Otherwise transparent pixels take the page background color.
                g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight,
                        page.getBackground(), this);
            }
            return;
        }

        g.setColor(background);
        // The outline matches the known size, or is a small 8 by 8 square inside the default
        // 10-pixel box.
        if (imageWidth >= 0 && imageHeight >= 0) {
            g.draw3DRect(offsetX, offsetY, imageWidth - 1, imageHeight - 1,
                    false);
        } else {
            g.draw3DRect(offsetX + 1, offsetY + 1, 8, 8, false);
        }
    }


    final void setBackground(Color color) {
        // Avoid white or black, which would hide the placeholder outline.

        if (color.equals(Color.white)) {
            color = (color.darker()).darker();
        } else if (color.equals(Color.black)) {
            color = Color.white;
        }
        super.setBackground(color);
    }

    private void getCount() {
        if (imageWidth >= 0 && imageHeight >= 0) {
            // A 100 by 50 image with offsets 2 and 3 gives a 104 by 56 box.
            super.setSize(imageWidth + (offsetX << 1),
                    imageHeight + (offsetY << 1));
        } else {
            super.setSize(10 + (offsetX << 1), 10 + (offsetY << 1));
        }
    }


    final void setOffsetX(int i) {
        offsetX = i;
        if (link != null) {
            // One extra pixel of margin when the image is a link.
            offsetX++;
        }
    }

    final void setOffsetY(int i) {
        offsetY = i;
        if (link != null) {
            offsetY++;
        }
    }


    final void setScaleMode(int i) {
        scaleMode = i;
    }

    final int getHeight2() {
        // Mode 2 caps at 10, so height 40 gives 10; mode 1 halves, so 40 gives 20; any other mode
        // gives the full height.
        if (scaleMode == 2 && height > 10) {
            return 10;
        } else if (scaleMode == 1) {
            return height / 2;
        } else {
            return height;
        }
    }


    final void setTextAndLink(String s, String s1) {
        // href and target start as the given values; hitTest may overwrite them on each click.
        href = s;
        target = s1;
        super.setTextAndLink(s, s1);
    }

    final void setServerMap(boolean flag) {
        serverMap = flag;
    }

    final void setMapFile(String s) {
        mapFromFile = true;
        // The map file name takes the link position, and the current text becomes the target.
        setTextAndLink(s, text);
    }


// Interface to Box2 class

    Box2 hitTest(int i, int j) {
        if (link != null) {
            if (mapFromFile) {
                HtmlPage anchor;
                // Client-side map: the anchor's regions decide, and a click outside every region
                // hits nothing.
                if ((anchor = page.findAnchor(link)) != null && anchor.findRegion(i, j, width, height)) {
                    href = anchor.getLinkHref();
                    target = anchor.getLinkTarget();
                } else {
                    return null;
                }
            } else if (serverMap) {
                // Server-side map: append the click coordinates to the link.
                href = "" + link + "?" + i + "," + j;
                target = text;
            }
            // A plain link or a resolved map region makes this box the hit.
            return this;
        } else {
            return null;
        }
    }

    Box2 hitTestLink(int i, int j) {
        // Link hits go through the same map resolution as ordinary hits.
        return hitTest(i, j);
    }

    final String getLink() {
        // Returns the value set by the last hitTest or setTextAndLink, so for map images hitTest
        // must run first.
        return href;
    }

    final String getText() {
        return target;
    }
}
