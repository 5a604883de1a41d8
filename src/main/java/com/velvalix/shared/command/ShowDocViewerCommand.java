package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui.DocBrowserTool;

/**
 * Shows or hides the document viewer window of the DocBrowserTool, together with its menu toggle.
 */
public final class ShowDocViewerCommand extends Command {
   private boolean show;
   public ShowDocViewerCommand(boolean show) {
      this.show = show;
   }
   public final void execute() {
      DocBrowserTool tool = (DocBrowserTool)MainFrame.getInstance().findView("DocBrowserTool");
      if(tool != null) {
         tool.updateVisibility(this.show);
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
      return Messages.getMessages().getString("Document_Viewer");
   }
   public final boolean isUndoable() {
      return false;
   }
}
