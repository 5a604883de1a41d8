package com.velvalix.shared.ui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import com.velvalix.publisher.PublisherFramework;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.StatusNotifier;

/**
 * Builds the publisher framework once, as PublisherApplet.init does, but opens no map; the code
 * base points where nothing answers, so the preferences come from the bundled defaults.
 */
final class FrameworkFixture {
    private FrameworkFixture() {
    }

    /**
     * As in LayoutTest: the applet host ran a security manager, so the HTML pane's sandbox stays
     * out.
     */
    static void hostSecurityManager() {
        if (System.getSecurityManager() == null)
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {
                }
            });
    }

    static synchronized void start() throws Exception {
        hostSecurityManager();
        if (MainFrame.getInstance() != null)
            return;
        URL codeBase = new URL("http://localhost:1/app/");
        Applet applet = new Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) {
                return name.equals("load_prefs_method") ? "prefs/load?" : name.equals("save_prefs_method") ? "prefs/save?"
                    : name.equals("applet_help_page") ? "help.html" : null;
            }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Application.setApplet(applet);
        Application.setCodeBase(codeBase);
        Application.setDebug(true);
        new PublisherFramework(new String[0], new StatusNotifier());
    }

    /** Waits until the command queue has run everything submitted before this call. */
    static void awaitQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MainFrame.getCommands().submit(new Command() {
            public void start2() {
                CommandQueue.getInstance().removeCommand(this);
                done.countDown();
            }
            public void onPause() { }
            public void cancel() { }
            public boolean blocks(Command other) { return false; }
            public boolean isUndoable() { return false; }
            public String getName3() { return "marker"; }
        });
        if (!done.await(10, TimeUnit.SECONDS))
            throw new IllegalStateException("command queue stuck");
    }

    /** Waits until the event thread has run everything queued before this call. */
    static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }
}
