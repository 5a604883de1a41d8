package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.PagePrinter;

/**
 * Prints the current map view on one page after the user has confirmed the print dialog.
 */
public final class PrintSnapshotCommand extends Command {
   public final void execute() {
      MainFrame.openFile(Messages.getMessages().getString("Initializing_Printing_Services"));
      if(PagePrinter.printMap()) {
         MainFrame.openFile(Messages.getMessages().getString("Done_printing_map."));
      } else {
         MainFrame.openFile(Messages.getMessages().getString("Print_cancelled."));
      }
      MainFrame.closeFramework();
      CommandQueue.getInstance().removeCommand(this);
      if(this.tracker != null) {
         this.tracker.complete();
      }
   }
   public final void unexecute() {
   }
   public final void cancel() {
   }
   public final boolean blocks(Command other) {
      return false;
   }
   public final String getName() {
      return Messages.getMessages().getString("Print");
   }
   public final boolean isUndoable() {
      return false;
   }
}
