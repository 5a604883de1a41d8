/*
 * Drives a search on a web application from the applet. execute shows a progress dialog, opens the
 * search page in a browser frame and starts a background InterruptibleThread; pollSearchResults
 * polls a status URL and posts each outcome to the event thread as a task. startSearch passes the
 * id-rewrite rules and the search text to an ExplicitQueryCommand whose events, like the
 * tracker's, arrive in update. The volatile finished flag is shared between the poller and the UI
 * side.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ProgressDialog;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SearchCommand extends Command implements RowUpdateListener {
   private static final String searchIconPath;
   private String searchArgs = null;
   /**
    * Once true, the poller returns at its next loop pass, and neither a tracker event nor a
    * negative progress value triggers another cancel.
    */
   volatile boolean finished = false;
   /**
    * Created by execute; reportProgress, update and cancel use it, so they need execute to have
    * run first.
    */
   com.velvalix.shared.ui2.ProgressDialog dialog;
   private ExplicitQueryCommand searchTask;
   public SearchCommand() {
   }
   public SearchCommand(String args) {
      this.searchArgs = args;
   }
   /**
    * progress is a percentage and the tracker only moves forward: at 0.5, a value of 75 advances
    * it by 0.25 while 40 changes nothing; a negative value marks an error, shown once.
    */
   public final void reportProgress(String message, int progress) {
      this.dialog.setMessage(message);
      if(progress >= 0) {
         if(this.tracker.getProgress() < ((double)progress)/100.0) {
            this.tracker.advance(((double)progress)/100.0 - this.tracker.getProgress());
         }
      } else if(!this.finished) {
         // a negative progress value signals an error
         this.finished = true;
         MainFrame.getInstance().toFront();
         JOptionPane.showMessageDialog(this.dialog, message, Messages.getMessages().getString("Search_Error"), JOptionPane.ERROR_MESSAGE);
         this.cancel();
      }
   }
   public final void startSearch(String args) {
      String message = Messages.getMessages().getString("Locating_documents_on_the_map");
      this.reportProgress(message, 75);
      MainFrame.getInstance().toFront();
      StringBuffer commandArgs = new StringBuffer();
      int i = 0;
      // Reads numbered parameter pairs: index 0 uses doc_id_regex and doc_id_subst, index 1 uses
      // doc_id_regex_2 and doc_id_subst_2, and so on; the first missing regex or subst ends the
      // list, so pairs after a gap are ignored.
      while(true) {
         String key1 = "doc_id_regex";
         if(i != 0) {
            key1 = key1 + "_" + String.valueOf(i + 1);
         }
         String key2 = "doc_id_subst";
         if(i != 0) {
            key2 = key2 + "_" + String.valueOf(i + 1);
         }
         String regex = Application.getAppletParameter(key1);
         String subst = Application.getAppletParameter(key2);
         if(regex == null || subst == null) {
            break;
         }
         commandArgs.append("id_regex:" + regex + "\n");
         commandArgs.append("id_subst:" + subst + "\n");
         i++;
      }
      // The rule lines come first, each prefixed id_regex: or id_subst:, followed by the caller's
      // text.
      commandArgs.append(args);
      this.searchTask = new ExplicitQueryCommand(commandArgs.toString(), 5, 1);
      this.searchTask.addListener(this);
      MainFrame.runCommand(this.searchTask);
   }
   public final void update(int interest, Object source) {
      boolean cancel = false;
      // From the tracker only interest 8 counts, and only before finished is set; from any other
      // source, 2 means success and 4 or 8 cancels.
      if(source == this.tracker) {
         if(!this.finished && interest == 8) {
            cancel = true;
         }
      } else if(interest == 2) {
         this.tracker.complete();
         this.dialog.setVisible(false);
         this.finished = true;
         CommandQueue.getInstance().removeCommand(this);
      } else if(interest == 4) {
         cancel = true;
      } else if(interest == 8) {
         cancel = true;
      }
      // finished is set before cancel, so a tracker interest 8 raised while cancelling finds it
      // true and does not cancel again.
      if(cancel) {
         this.finished = true;
         this.cancel();
      }
   }
   public final void execute() {
      this.tracker.addObserver(this);
      String page = Application.getAppletParameter("webapp_name");
      this.dialog = new ProgressDialog(MainFrame.getInstance(), this.tracker, this, MessageFormat.format(Messages.getMessages().getString("Webapp_Search"), new Object[]{page}), MessageFormat.format(Messages.getMessages().getString("Opening_webapp_search_page"), new Object[]{page}));
      this.dialog.setIcon(new ImageIcon(this.getClass().getResource(searchIconPath)));
      this.dialog.setModal(false);
      // The dialog is made visible later on the event thread; the page opens and polling starts
      // without waiting for it.
      SwingUtilities.invokeLater(new ShowWindowTask(this));
      page = Application.getAppletParameter("search_page");
      String frame = Application.getAppletParameter("search_target");
      // searchArgs is appended to the page path as is, without encoding or a separator.
      if(this.searchArgs != null) {
         page = page + this.searchArgs;
      }
      URL url;
      try {
         url = new URL(Application.getCodeBase(), page);
         Application.getAppletContext().showDocument(url, frame);
         InterruptibleThread refresher;
         (refresher = new InterruptibleThread(new RefreshTask(this))).start();
         return;
      } catch(MalformedURLException ex) {
         ex.printStackTrace();
         this.cancel();
      }
   }
   public final void unexecute() {
   }
   public final void cancel() {
      // Always completes the tracker, hides the dialog and dequeues; the close page opens only
      // when both search_close_page and search_close_target are set, and a bad URL is only
      // printed.
      this.tracker.complete();
      this.dialog.setVisible(false);
      try {
         String frame = Application.getAppletParameter("search_close_target");
         String page;
         if((page = Application.getAppletParameter("search_close_page")) != null && frame != null) {
            URL url = new URL(Application.getCodeBase(), page);
            Application.getAppletContext().showDocument(url, frame);
         }
      } catch(MalformedURLException ex) {
         ex.printStackTrace();
      }
      CommandQueue.getInstance().removeCommand(this);
   }
   public final boolean blocks(Command other) {
      return false;
   }
   public final String getName() {
      String page = Application.getAppletParameter("webapp_name");
      return MessageFormat.format(Messages.getMessages().getString("Webapp_Search"), new Object[]{page});
   }
   public final boolean isUndoable() {
      return false;
   }
   // Polls the search status page until the search ends, times out or fails,
   // and hands the outcome to the event thread.
   static void pollSearchResults(SearchCommand command) {
      try {
         String method = Application.getAppletParameter("search_poll_method");
         // Defaults are a 2000 ms interval and a 60000 ms timeout; the timeout is checked after
         // each poll, so with defaults about 30 polls are made before timing out.
         int interval = Application.getAppletIntParameter("search_poll_interval", 2000);
         int timeout = Application.getAppletIntParameter("search_poll_timeout", 60000);
         URL url = new URL(Application.getCodeBase(), method);
         long startTime = System.currentTimeMillis();
         do {
            if(command.finished) {
               return;
            }
            Thread.sleep(interval);
            System.out.println("Polling search results from " + url);
            // Caching is disabled so each poll reaches the server.
            URLConnection connection;
            (connection = url.openConnection()).setUseCaches(false);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
            StringBuffer results = new StringBuffer();
            // Only the first line selects the outcome; for SEARCH_COMPLETE the remaining lines are
            // collected, each ending in a newline, and an unrecognised first line just waits for
            // the next poll.
            String line = reader.readLine();
            System.out.println(line);
            if("SEARCH_CANCELLED".equals(line)) {
               SwingUtilities.invokeLater(new SearchCancelledTask(command));
               return;
            }
            if("SEARCH_FAILED".equals(line)) {
               SwingUtilities.invokeLater(new SearchFailedTask(command));
               return;
            }
            if("SEARCH_COMPLETE".equals(line)) {
               while(line != null) {
                  if((line = reader.readLine()) != null) {
                     results.append(line);
                     results.append("\n");
                  }
               }
               reader.close();
               SwingUtilities.invokeLater(new TextUpdateTask(command, results));
               return;
            }
            if("SEARCH_FORM".equals(line)) {
               SwingUtilities.invokeLater(new WaitingForQueryTask(command));
            } else if("SEARCHING".equals(line)) {
               SwingUtilities.invokeLater(new SearchingTask(command));
            }
            } finally {
               reader.close();
            }
         } while(System.currentTimeMillis() - startTime <= timeout);
         SwingUtilities.invokeLater(new SearchTimeoutTask(command));
      } catch(Exception e) {
         SwingUtilities.invokeLater(new CommunicationErrorTask(command));
      }
   }
   static {
      searchIconPath = Application.getResourcePath() + "webapp_search.gif";
   }
}
