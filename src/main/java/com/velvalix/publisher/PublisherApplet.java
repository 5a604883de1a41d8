/*
 * Browser applet that starts the ThemePublisher framework and lets outside callers drive it. init
 * turns applet parameters into command-line style flags, a locale and a code base, checks the Java
 * version, builds a PublisherFramework, shows the main frame and runs an OpenMapCommand, and exits
 * if no map ends up loaded. Each other public method hands its work to the Swing event thread
 * through a small Runnable task. Only closeMap blocks its caller, until its task sets the closed
 * flag. destroy delegates teardown to PublisherFramework, and a later init waits on that teardown.
 */
package com.velvalix.publisher;

import com.velvalix.publisher.command.OpenMapCommand;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.command.SearchCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.SplashScreen;
import com.velvalix.shared.framework.StatusNotifier;

import java.applet.Applet;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PublisherApplet
  extends Applet
{
  static {
    new Object();
  }
  
  /**
   * Blocks the caller until CloseMapTask has run PublisherFramework.closeMap on the event thread
   * and set closed. It must not be called on the Swing event thread itself, because the queued
   * task could not run while this wait holds that thread.
   */
  public void closeMap() {
    System.out.println("PublisherApplet.closeMap() enter");
    final Object lock = new Object();
    SwingUtilities.invokeLater(new CloseMapTask(this, lock));
    // the flag is checked under the lock so a notification cannot be missed
    synchronized (lock) {
      while (!this.closed) {
        // An interrupt does not end the wait; the loop just waits again until closed is true.
        try {
          lock.wait();
        } catch (InterruptedException ex) {}
      } 
    } 
    System.out.println("PublisherApplet.closeMap() leave");
  }
  
  boolean closed = false;

  
  /**
   * StatusMessageTask later passes this message to MainFrame.openFile on the event thread.
   */
  public void setStatusMessage(String message) {
    SwingUtilities.invokeLater(new StatusMessageTask(this, message));
  }

  
  public void activate() {
    SwingUtilities.invokeLater(new ActivateTask(this));
  }

  
  public boolean isWebappSearchActive() {
    CommandQueue queue = CommandQueue.getInstance();
    queue.findCommand(SearchCommand.class);
    if (queue.findCommand(SearchCommand.class) != null)
      return true; 
    return false;
  }

  
  /**
   * Updates are dropped when no SearchCommand is queued; otherwise the text and percentage reach
   * its reportProgress later on the event thread.
   */
  public void setWebappSearchStatus(String message, int percentage) {
    CommandQueue queue = CommandQueue.getInstance();
    SearchCommand search = (SearchCommand)queue.findCommand(SearchCommand.class);
    if (search != null) {
      SwingUtilities.invokeLater(new SearchStatusTask(this, search, message, percentage));
    }
  }

  
  /**
   * Does nothing without a queued SearchCommand; otherwise the results text is passed to its
   * startSearch.
   */
  public void setSearchResults(String message) {
    CommandQueue queue = CommandQueue.getInstance();
    SearchCommand search = (SearchCommand)queue.findCommand(SearchCommand.class);
    if (search != null) {
      SwingUtilities.invokeLater(new SearchResultsTask(this, search, message));
    }
  }

  
  public void init() {
    System.out.println("Applet is being initialized...");
    PublisherApplet applet = this;
    System.out.println("java.version:" + System.getProperty("java.version"));
    // leaving this block early skips the check for a loaded map
    initialization: {
      try {
        StatusNotifier notifier = new StatusNotifier();
        SplashScreen splash = null;
        // The splash and its status observer exist only when debug was off before it is forced on
        // below; otherwise splash stays null and later steps skip it.
        if (!PublisherFramework.isDebug()) {

          
          splash = new SplashScreen("/com/velvalix/publisher/resources/splash.jpg", Messages.getMessages().getString("Starting_ThemePublisher_Applet"));
          splash.show();
          notifier.addObserver(splash);
        } 
        
        PublisherFramework.setDebug(true);
        if (PublisherFramework.isDestroying()) {
          System.out.println("Existing instance is detected as being detroyed. Waiting 15 seconds...");
          int count = 0;
          // Polls at most 150 times, 100 ms apart, which is about 15 seconds, and stops as soon as
          // isDestroying turns false.
          for (count = 0; count < 150 & PublisherFramework.isDestroying(); count++) {
            Thread.sleep(100L);
          }
          // Still destroying after every poll means the wait timed out, so the fatal error is
          // shown and the map check below is skipped.
          if (PublisherFramework.isDestroying()) {
            MainFrame.showFatalError(Messages.getMessages().getString("Unable_to_close_the_previous_applet_session"), "ThemePublisher");
            
            break initialization;
          } 
          
          // count is the number of 100 ms sleeps, so 3 polls report 300 ms.
          System.out.println("Existing instance closed in " + (count * 100) + " ms");
        } 
        PublisherFramework.setApplet(applet);
        PublisherFramework.setAppletContext(applet.getAppletContext());
        URL codeBase = applet.getCodeBase();
        // Code bases starting with "http", which includes https, are kept. Any other, such as a
        // file URL, is replaced by the codebase parameter, and a missing or malformed value only
        // prints a stack trace.
        if (codeBase.toString().startsWith("http")) {
          PublisherFramework.setCodeBase(codeBase);
        } else {
          try {
            PublisherFramework.setCodeBase(new URL(applet.getParameter("codebase")));
          } catch (Exception ex) {
            ex.printStackTrace();
          } 
        } 
        // Flags follow map, user, password order; with map=a and user=b, argv becomes -m, a,
        // -user, b.
        Vector<String> argv = new Vector();
        if (applet.getParameter("map") != null) {
          argv.add("-m");
          argv.add(applet.getParameter("map"));
        } 
        if (applet.getParameter("user") != null) {
          argv.add("-user");
          argv.add(applet.getParameter("user"));
        } 
        if (applet.getParameter("password") != null) {
          argv.add("-pass");
          argv.add(applet.getParameter("password"));
        } 
        // Only the exact strings "1" and "true" enable the debug session; "TRUE" does not.
        if ("1".equals(applet.getParameter("debug")) || "true".equals(applet.getParameter("debug")))
        {
          Application.enableDebugSession(true);
        }

        
        // The default locale stays unless applet_locale equals an available locale's toString,
        // such as de_DE; the first match wins.
        PublisherFramework.setLocale(Locale.getDefault());
        if (applet.getParameter("applet_locale") != null) {
          Locale[] locales = Locale.getAvailableLocales();
          int i = 0;
          while (i < locales.length)
          {

            
            if (locales[i].toString().equals(applet.getParameter("applet_locale"))) {
              PublisherFramework.setLocale(locales[i]);
              System.out.println("Locale: " + locales[i].toString());
              break;
            } 
            i++;
          } 
        } 
        // A non-null result means an unsupported JRE. The user sees the messages and the
        // java_download_page, resolved against the code base, opens in the java_download_target
        // window. The applet then exits before any framework is built.
        Object errorMessages = PublisherFramework.checkJavaVersion();
        if (errorMessages != null)
        {
          
          JOptionPane.showMessageDialog(applet, errorMessages, "Unsupported JRE", JOptionPane.ERROR_MESSAGE);
          String pageName = Application.getAppletParameter("java_download_page");
          String windowName = Application.getAppletParameter("java_download_target");
          URL url = new URL(PublisherFramework.getCodeBase(), pageName);
          PublisherFramework.getAppletContext().showDocument(url, windowName);
          Application.exit(1);
          
          break initialization;
        } 
        String[] argv_arr = new String[argv.size()];
        for (int ndx = 0; ndx < argv.size(); ndx++) {
          argv_arr[ndx] = argv.elementAt(ndx);
        }
        // The constructor creates the main frame and stores it with setFramework, so getFramework
        // works from here on.
        new PublisherFramework(argv_arr, notifier);
        if (splash != null) {
          splash.attachToFrame(PublisherFramework.getFramework());
        }
        OpenMapCommand command = null;
        notifier.publish(Messages.getMessages().getString("Displaying_framework"));
        MainFrame.getInstance().setVisible(true);
        PublisherFramework.getFramework().show();
        notifier.publish(Messages.getMessages().getString("Starting_up"));

        
        command = new OpenMapCommand(notifier);

        
        command.execute();
        if (splash != null) {
          splash.dispose();
        } else {
          PublisherFramework.getFramework().show();
        } 
      } catch (Exception e) {
        e.printStackTrace();
      } 
      if (MainFrame.getProject().getMapInfo() == null) {
        Application.exit(1);
      }
    }
    System.out.println("Applet has been initialized");
  }

  
  public void destroy() {
    System.out.println("Applet is being destroyed...");
    PublisherFramework.destroy();
    System.out.println("Applet has been destroyed");
  }
}
