/*
 * Queued command that shows a named help document; execute only constructs and starts a
 * HelpPageTask given this command and its tracker.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.Asserts;

/**
 * execute hands the work to a HelpPageTask sharing this command's tracker. unexecute and cancel do
 * nothing here.
 */
public final class HelpDocumentCommand extends Command {
   String documentName;
   public HelpDocumentCommand(String documentName) {
      // A null name fails this assertion at construction rather than later inside the task.
      Asserts.assertWithMessage(documentName != null, null);
      this.documentName = documentName;
   }
   public final void execute() {
      HelpPageTask task = new HelpPageTask(this, this.tracker);
      task.start();
   }
   public final void unexecute() {
   }
   public final void cancel() {
   }
   public final boolean blocks(Command other) {
      Asserts.assertWithMessage(other != null, null);
      return false;
   }
   public final String getName() {
      // A fresh String copy of the localized name is returned on each call.
      return new String(Messages.getMessages().getString("View_Help_Document"));
   }
   public final boolean isUndoable() {
      return false;
   }
}
