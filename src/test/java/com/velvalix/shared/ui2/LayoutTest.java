package com.velvalix.shared.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.html.PageView;

/**
 * The HTML pane the shared UI shows pages in (callers name it HtmlText). Opens a window, so it
 * needs a display.
 */
class LayoutTest {

    private static final String PAGE1 = "<html><head><title>One</title></head><body>"
            + "<p>Intro words before the table.</p>"
            + "<table border=1><tr><td>CellA</td><td>CellB</td></tr><tr><td>CellC</td><td>CellD</td></tr></table>"
            + "<p><img src=\"dot.png\" width=20 height=20></p>"
            + "<form action=\"page2.html\"><input type=text name=q value=\"typed\"><input type=submit value=\"Send\"></form>"
            + "<p><a href=\"page2.html\">NextPageLink</a></p>"
            + "</body></html>";

    /**
     * DocumentPanel installs its own sandbox security manager when none is running. The applet
     * host always ran one; so does this test.
     */
    @BeforeAll
    static void hostSecurityManager() {
        if (System.getSecurityManager() == null)
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {
                }
            });
    }

    private static final String PAGE2 = "<html><body><p>Second page arrived.</p></body></html>";

    /**
     * A page with a link, an image, a table and a form is laid out in a window: its text, table
     * cells included, reads back in order, the image is painted, the form has its Swing fields,
     * and clicking the link hands the link to each status listener; the first loads the linked file.
     */
    @Test
    void showsPageAndFollowsLinkToSecondLocalPage(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("page1.html"), PAGE1);
        Files.writeString(dir.resolve("page2.html"), PAGE2);
        BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D rg = red.createGraphics();
        rg.setColor(Color.red);
        rg.fillRect(0, 0, 20, 20);
        rg.dispose();
        File dot = dir.resolve("dot.png").toFile();
        ImageIO.write(red, "png", dot);
        ImageCache images = new ImageCache();
        images.putFile("dot.png", dot);

        BlockingQueue<String> followed = new ArrayBlockingQueue<>(4);
        Layout layout = showInWindow();
        try {
            layout.addStatusListener(new ItemListener2() {
                public void itemAdded(TextEvent event) {
                }

                public void itemRemoved(TextEvent event) {
                    // The pane reports a followed link; the owner loads the page it names.
                    followed.add(event.getText());
                    try {
                        layout.loadDocument(new FileReader(dir.resolve(event.getText()).toFile()), images, null);
                    } catch (Exception e) {
                        followed.add("failed: " + e);
                    }
                }

                public void itemsCleared() {
                }
            });
            // A second owner's listener hears of the same link.
            BlockingQueue<String> alsoFollowed = new ArrayBlockingQueue<>(4);
            layout.addStatusListener(new ItemListener2() {
                public void itemAdded(TextEvent event) {
                }

                public void itemRemoved(TextEvent event) {
                    alsoFollowed.add(event.getText());
                }

                public void itemsCleared() {
                }
            });
            layout.loadDocument(new FileReader(dir.resolve("page1.html").toFile()), images, null);
            PageView page = awaitText(layout, "NextPageLink");

            // The image from the cache is painted, and so is the blue link text.
            BufferedImage shot = paint(page);
            assertTrue(findColor(shot, Color.red) != null, "image painted");
            Point link = findColor(shot, Color.blue);
            assertTrue(link != null, "link painted");

            // The laid-out text reads back in document order, table cells included.
            int start = layout.search(0, "Intro", true, false);
            int end = layout.search(0, "NextPageLink", true, false) + "NextPageLink".length();
            SwingUtilities.invokeAndWait(() -> layout.selectRange(start, end));
            String text = page.getSelectedText().replaceAll("\\s+", " ");
            assertEquals("Intro words before the table. CellA CellB CellC CellD NextPageLink", text);

            // The form's fields are Swing components on the page.
            JTextField field = find(page, JTextField.class);
            JButton button = find(page, JButton.class);
            assertEquals("typed", field.getText());
            assertEquals("Send", button.getText());

            // Clicking the link reports it without the local cache prefix, and the listener's
            // load replaces the page.
            SwingUtilities.invokeAndWait(() -> {
                page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, link.x, link.y, 1, false, MouseEvent.BUTTON1));
                page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, link.x, link.y, 1, false, MouseEvent.BUTTON1));
            });
            assertEquals("page2.html", followed.poll(10, TimeUnit.SECONDS));
            assertEquals("page2.html", alsoFollowed.poll(10, TimeUnit.SECONDS));
            PageView second = awaitText(layout, "arrived");
            assertEquals(-1, layout.search(0, "NextPageLink", true, false));
            assertNotEquals(-1, layout.search(0, "Second page", true, false));
            assertEquals(null, followed.poll());
            assertTrue(second.isShowing());
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /**
     * A stray end of a select inside a form, and a font size of a sign with no digit, leave the
     * rest of the page to be shown.
     */
    @Test
    void showsTheTextAfterAStraySelectEndAndASignOnlyFontSize() throws Exception {
        Layout layout = showInWindow();
        try {
            // The pane waits for the whole page to be laid out; a page that never ends stalls it.
            assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
                layout.setHtml("<html><body><form></select></form><p>AfterStray</p>"
                        + "<font size=\"+\">Plus</font></body></html>");
                awaitText(layout, "Plus");
                assertNotEquals(-1, layout.search(0, "AfterStray", true, false));
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    /** The window the test shows its pane in; the test disposes it. */
    private JFrame frame;

    /** Shows a new pane in a window, as its owners do. */
    private Layout showInWindow() throws Exception {
        Layout[] holder = new Layout[1];
        SwingUtilities.invokeAndWait(() -> {
            holder[0] = new Layout();
            frame = new JFrame("LayoutTest");
            frame.getContentPane().add(holder[0].asComponent());
            frame.setSize(700, 600);
            frame.setVisible(true);
        });
        return holder[0];
    }

    /** Waits until the pane's text holds the word, and returns the page view showing it. */
    private static PageView awaitText(Layout layout, String word) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (layout.search(0, word, true, false) == -1) {
            assertTrue(System.currentTimeMillis() < deadline, "page with " + word + " not shown");
            Thread.sleep(50);
        }
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
        return layout.getTopFrame().getView().getView();
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the page");
    }

    private static BufferedImage paint(Component c) throws Exception {
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics2D g = img.createGraphics();
            c.paint(g);
            g.dispose();
        });
        return img;
    }

    private static Point findColor(BufferedImage img, Color color) {
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff))
                    return new Point(x, y);
        return null;
    }
}
