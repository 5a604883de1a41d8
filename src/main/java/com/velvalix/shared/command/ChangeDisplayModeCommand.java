package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.ui2.Asserts;

/**
 * Switches the current document browser state between its summary list (0) and document (1)
 * display.
 */
public final class ChangeDisplayModeCommand extends Command {
   private int mode;
   public ChangeDisplayModeCommand(int mode) {
      Asserts.assertCondition(mode == 0 || mode == 1);
      this.mode = mode;
   }
   public final void execute() {
      ParentPanel state = (ParentPanel)MainFrame.getProject().getCache().current();
      // Without a current state there is nothing to switch; an unchanged mode sends no event.
      if(state != null && state.getDisplayMode() != this.mode) {
         state.setDisplayMode(this.mode);
         MainFrame.getInstance().render();
      }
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
      if(this.mode == 0) {
         return Messages.getMessages().getString("Summary");
      }
      return Messages.getMessages().getString("Document");
   }
   public final boolean isUndoable() {
      return false;
   }
}
