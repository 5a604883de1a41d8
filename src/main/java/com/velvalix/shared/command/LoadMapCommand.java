/*
 * Loads a map from a ServerConnection into a MapInfo through the project's openMap and blocks the
 * executing thread until a CompletionWaiter is released. On success it removes itself from the
 * queue and completes the tracker, each only if present, so it can also run without a queue or
 * tracker. A ThemeException or MessageFormatException from openMap is reported to stderr and,
 * unless hidden, in a dialog, and the command is dequeued. Nothing is undone or cancelled.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.MessageFormatException;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.message.ThemeException;
import com.velvalix.shared.Messages;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

import javax.swing.JOptionPane;

public final class LoadMapCommand extends Command {
   private ServerConnection mapSource;
   private MapInfo mapTarget;
   private String mapName;
   private int mapWidth;
   private int mapHeight;
   public LoadMapCommand(ServerConnection mapSource, MapInfo mapTarget, String mapName, int width, int height) {
      // Source and target are required; name, width and height are passed through to openMap
      // unchecked.
      Asserts.assertCondition(mapSource != null && mapTarget != null);
      this.mapSource = mapSource;
      this.mapTarget = mapTarget;
      this.mapName = mapName;
      this.mapWidth = width;
      this.mapHeight = height;
   }
   public final void execute() {
      CompletionWaiter waiter = null;
      MainFrame.getInstance().setInteractionMode(0);
      Visualization visualization = MainFrame.getProject();
      waiter = new CompletionWaiter(this, visualization);
      // The waiter is registered for the load event before openMap, so the event is not missed
      // while execute waits below.
      visualization.addObserver(waiter, 262144);
      try {
         visualization.openMap(this.mapSource, this.mapTarget, this.mapName, this.mapWidth, this.mapHeight);
      } catch(ThemeException e) {
         this.reportLoadError();
         return;
      } catch(MessageFormatException e) {
         this.reportLoadError();
         return;
      }
      // Blocks this thread until the waiter, registered above for event 262144, is released.
      waiter.waitUntilDone();
      if(CommandQueue.getInstance() != null) {
         CommandQueue.getInstance().removeCommand(this);
      }
      if(this.tracker != null) {
         this.tracker.complete();
      }
   }
   private void reportLoadError() {
      String message = Messages.getMessages().getString("An_unexpected_error_occurred_while_loading_the_map.");
      System.err.println(message);
      // The dialog is skipped only when the frame's hide option is exactly the string true; the
      // stderr line is printed in every case.
      if(!"true".equals(MainFrame.getInstance().getOption("hide"))) {
         JOptionPane.showMessageDialog(MainFrame.getInstance(), message, MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
      }
      if(CommandQueue.getInstance() != null) {
         CommandQueue.getInstance().removeCommand(this);
      }
   }
   public final void unexecute() {
   }
   public final void cancel() {
   }
   public final boolean blocks(Command other) {
      Asserts.assertWithMessage(other != null, null);
      return false;
   }
   public final boolean isUndoable() {
      return false;
   }
   public final String getName() {
      return Messages.getMessages().getString("Load_map");
   }
}
