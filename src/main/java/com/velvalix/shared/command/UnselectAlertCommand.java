/*
 * Clears the project's browser state and filter, deselects one document from the project's
 * DocumentSelection and renders, moving the tracker 0.33 then 0.67 before completing it. update
 * dequeues the command on interest 8, for which it registers just before complete.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.Messages;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.IdSourceArray;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Deselects one document after clearing the browser state and filter. unexecute selects the document
 * again but leaves the browser state as reset.
 */
public final class UnselectAlertCommand extends Command implements RowUpdateListener {
   private ItemDescriptor selection = null;
   /**
    * Holds the project Visualization, taken once at construction.
    */
   private com.velvalix.shared.model.Visualization tracker2 = null;
   private ParentPanel alertItem = null;
   public UnselectAlertCommand(ItemDescriptor selection) {
      this(selection, null);
   }
   /**
    * alertItem is set to null whatever is passed, so the first execute always builds the empty
    * ParentPanel and clears the filter; a second execute on the same instance skips that step.
    */
   private UnselectAlertCommand(ItemDescriptor selection, ParentPanel alertItem) {
      this.selection = selection;
      this.tracker2 = MainFrame.getProject();
      this.alertItem = null;
   }
   public final void execute() {
      Asserts.assertCondition(this.tracker != null);
      String fileMessage = Messages.getMessages().getString("Unselecting_alert...");
      MainFrame.openFile(fileMessage);
      this.tracker.advance(0.33);
      if(this.alertItem == null) {
         this.alertItem = new ParentPanel(new IdSourceArray(null));
         this.alertItem.setActive(false);
         this.tracker2.getCache().select(this.alertItem);
         this.tracker2.setFilter((Document)null);
      }
      // Reads the project again at this point instead of using tracker2.
      com.velvalix.shared.model.DocumentSelection selection = MainFrame.getProject().getSelection();
      selection.deselectDocument(this.selection);
      this.tracker.advance(0.67);
      this.tracker.addObserver(this, 8);
      MainFrame.getInstance().render();
      this.tracker.complete();
   }
   /**
    * Ignores the source: any interest-8 notification dequeues the command, and the observer stays
    * attached.
    */
   public final void update(int interest, Object source) {
      if(interest == 8) {
         CommandQueue.getInstance().removeCommand(this);
      }
   }
   /**
    * Selects the document again, though isUndoable returns false.
    */
   public final void unexecute() {
      com.velvalix.shared.model.DocumentSelection selection = MainFrame.getProject().getSelection();
      selection.selectDocument(this.selection);
      MainFrame.getInstance().render();
   }
   public final void cancel() {
      this.tracker.complete();
      MainFrame.getInstance().resumeRendering(false);
   }
   /**
    * Blocks every UnselectAlertCommand, this one included.
    */
   public final boolean blocks(Command other) {
      if(other instanceof UnselectAlertCommand) {
         return true;
      }
      return false;
   }
   public final String getName() {
      return Messages.getMessages().getString("Alert_Unselection");
   }
   public final boolean isUndoable() {
      return false;
   }
}
