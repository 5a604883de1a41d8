package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.PublisherFramework;
import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.StatusNotifier;
import com.velvalix.shared.model.Visualization;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Builds the publisher framework as PublisherApplet.init does, but opens no map: the code base
 * points where nothing answers. The map's date range, which an opened map would bring, is set
 * directly.
 */
final class DialogFixture {
    private static boolean built;

    private DialogFixture() {
    }

    static synchronized Visualization start(Date created, Date modified) throws Exception {
        if (MainFrame.getInstance() == null) {
            URL codeBase = new URL("http://localhost:1/app/");
            Applet applet = new Applet();
            applet.setStub(new AppletStub() {
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return codeBase; }
                public URL getCodeBase() { return codeBase; }
                public String getParameter(String name) {
                    return name.equals("load_prefs_method") ? "prefs/load?"
                            : name.equals("save_prefs_method") ? "prefs/save?" : null;
                }
                public AppletContext getAppletContext() { return null; }
                public void appletResize(int width, int height) { }
            });
            Application.setApplet(applet);
            Application.setCodeBase(codeBase);
            Application.setDebug(true);
            new PublisherFramework(new String[0], new StatusNotifier());
            built = true;
        }
        Visualization project = MainFrame.getProject();
        setDates(project, created, modified);
        return project;
    }

    /** Puts the map dates back and closes the framework if this fixture built it */
    static synchronized void stop() throws Exception {
        setDates(MainFrame.getProject(), null, null);
        if (built) {
            MainFrame.shutdown();
            built = false;
        }
    }

    /** Lets the tasks the dialogs queued on the event thread run */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static void setDates(Visualization project, Date created, Date modified) throws Exception {
        Field field = Visualization.class.getDeclaredField("createdDate");
        field.setAccessible(true);
        field.set(project, created);
        field = Visualization.class.getDeclaredField("modifiedDate");
        field.setAccessible(true);
        field.set(project, modified);
    }
}
