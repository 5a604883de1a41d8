package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Visualization;

/**
 * Makes the given document the current one of the document browser state and the filter of the
 * map, without changing the selection or the history.
 */
public final class ChangeCurrentDocCommand extends Command {
   private int docId;
   private Visualization model = null;
   public ChangeCurrentDocCommand(int docId) {
      this.docId = docId;
      this.model = MainFrame.getProject();
   }
   public final void execute() {
      ParentPanel state = (ParentPanel)this.model.getCache().current();
      if(state != null) {
         state.setCurrentDoc(this.docId);
         // The mode is set again so that the viewer loads what its tab shows for the new document.
         state.setDisplayMode(state.getDisplayMode());
      }
      this.model.setDisclosure(this.docId);
      MainFrame.getInstance().render();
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
      return Messages.getMessages().getString("Select_Document");
   }
   public final boolean isUndoable() {
      return false;
   }
}
