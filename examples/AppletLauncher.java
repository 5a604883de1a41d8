/*
 * Example: does a browser's part for the applet, and no more. It hands the applet its page
 * parameters (applet.properties beside this file, then name=value pairs from the command line),
 * calls init() off the event thread, and destroy() when its window closes. showDocument prints
 * the URL and target that it was asked to show.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JFrame;

public class AppletLauncher implements AppletStub, AppletContext {
   private final Properties parameters;
   private final Applet applet;

   public AppletLauncher(Properties parameters, Applet applet) {
      this.parameters = parameters;
      this.applet = applet;
      applet.setStub(this);
   }

   public static void main(String[] args) throws Exception {
      Properties parameters = new Properties();
      try (InputStream in = new FileInputStream(System.getProperty("applet.properties", "examples/applet.properties"))) {
         parameters.load(in);
      }
      for (String arg : args) {
         int eq = arg.indexOf('=');
         parameters.setProperty(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
      }
      Applet applet = (Applet) Class.forName("com.velvalix.publisher.PublisherApplet").getDeclaredConstructor().newInstance();
      AppletLauncher launcher = new AppletLauncher(parameters, applet);
      JFrame page = new JFrame("Applet page");
      page.add(applet);
      page.setSize(300, 100);
      page.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      page.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent e) {
            launcher.applet.destroy();
            System.exit(0);
         }
      });
      page.setVisible(true);
      applet.init();
   }

   // AppletStub
   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      return getCodeBase();
   }

   public URL getCodeBase() {
      try {
         return new URL(parameters.getProperty("codebase"));
      } catch (MalformedURLException e) {
         throw new IllegalArgumentException(e);
      }
   }

   public String getParameter(String name) {
      return parameters.getProperty(name);
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {
   }

   // AppletContext
   public void showDocument(URL url, String target) {
      System.out.println("showDocument " + url + " " + target);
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
      return null;
   }

   public void showStatus(String status) {
      System.out.println("status " + status);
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
