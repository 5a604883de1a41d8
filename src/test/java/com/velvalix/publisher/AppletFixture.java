package com.velvalix.publisher;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.MapServer;

/**
 * The applet as its users run it, once per test JVM: the stand-in map server (stubs/standin) on a
 * free port with a copy of demo.map, and PublisherApplet.init() with the example page's
 * parameters (examples/applet.properties), its code base pointed at that server. init() returns
 * once the map is open. showDocument calls are recorded as "url target".
 */
public final class AppletFixture {
   public static MapServer server;
   public static PublisherApplet applet;
   public static Path dataDir;
   public static final List<String> shown = new CopyOnWriteArrayList<>();
   /** What the applet printed to System.err (assertions, exception traces), as it also goes there. */
   public static final ByteArrayOutputStream errors = new ByteArrayOutputStream();
   private static Page page;

   private AppletFixture() {
   }

   /** Starts it once per JVM; "name=value" arguments override page parameters, as AppletLauncher's do. */
   public static synchronized PublisherApplet start(String... overrides) throws Exception {
      if (applet != null) {
         return applet;
      }
      // The browser's plug-in ran the applet under its own security manager, so app.html does not
      // install its sandbox.
      if (System.getSecurityManager() == null) {
         System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }
         });
      }
      PrintStream console = System.err;
      System.setErr(new PrintStream(new OutputStream() {
         public void write(int b) {
            errors.write(b);
            console.write(b);
         }

         public void write(byte[] b, int off, int len) {
            errors.write(b, off, len);
            console.write(b, off, len);
         }
      }, true));
      dataDir = Files.createTempDirectory("standin");
      Path data = dataDir.resolve("demo.map");
      Files.copy(Paths.get("stubs/standin/demo.map"), data);
      server = new MapServer(0, data, MapServer.prefsPath(data));
      server.start();
      Properties parameters = new Properties();
      try (Reader in = Files.newBufferedReader(Paths.get("examples/applet.properties"))) {
         parameters.load(in);
      }
      for (String override : overrides) {
         int eq = override.indexOf('=');
         parameters.setProperty(override.substring(0, eq), override.substring(eq + 1));
      }
      URL codeBase = new URL("http://127.0.0.1:" + server.getPort() + "/app/");
      page = new Page(parameters, codeBase);
      applet = new PublisherApplet();
      applet.setStub(page);
      applet.init();
      return applet;
   }

   /** File > Exit, then the page starts the applet again against the same stand-in. */
   public static synchronized PublisherApplet restart() throws Exception {
      awaitQueue();
      int pages = shown.size();
      AppletUi.clickLater(AppletUi.menuItem(com.velvalix.shared.Messages.getMessages().getString("Exit")));
      AppletUi.await("the close page", () -> shown.size() > pages && shown.get(pages).contains("close.html"));
      applet = new PublisherApplet();
      applet.setStub(page);
      applet.init();
      return applet;
   }

   /** Waits until the command queue has run everything submitted before this call. */
   public static void awaitQueue() throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      MainFrame.getCommands().submit(new Command() {
         public void execute() {
            CommandQueue.getInstance().removeCommand(this);
            done.countDown();
         }

         public void unexecute() {
         }

         public void cancel() {
         }

         public boolean blocks(Command other) {
            return false;
         }

         public boolean isUndoable() {
            return false;
         }

         public String getName() {
            return "marker";
         }
      });
      if (!done.await(20, TimeUnit.SECONDS)) {
         throw new IllegalStateException("command queue stuck");
      }
   }

   /** The web page: its parameters, code base and showDocument. */
   private static final class Page implements AppletStub, AppletContext {
      private final Properties parameters;
      private final URL codeBase;

      Page(Properties parameters, URL codeBase) {
         this.parameters = parameters;
         this.codeBase = codeBase;
      }

      public boolean isActive() {
         return true;
      }

      public URL getDocumentBase() {
         return codeBase;
      }

      public URL getCodeBase() {
         return codeBase;
      }

      public String getParameter(String name) {
         return parameters.getProperty(name);
      }

      public AppletContext getAppletContext() {
         return this;
      }

      public void appletResize(int width, int height) {
      }

      public void showDocument(URL url, String target) {
         shown.add(url + " " + target);
      }

      public void showDocument(URL url) {
         showDocument(url, "_self");
      }

      public AudioClip getAudioClip(URL url) {
         return null;
      }

      public Image getImage(URL url) {
         return null;
      }

      public Applet getApplet(String name) {
         return null;
      }

      public Enumeration<Applet> getApplets() {
         return Collections.emptyEnumeration();
      }

      public void showStatus(String status) {
      }

      public void setStream(String key, InputStream stream) {
      }

      public InputStream getStream(String key) {
         return null;
      }

      public Iterator<String> getStreamKeys() {
         return null;
      }
   }
}
