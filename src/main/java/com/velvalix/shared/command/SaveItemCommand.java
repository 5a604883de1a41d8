/*
 * Saves one DataItem or a Vector of them into a DataItemCollection and finishes only after every
 * add and save is confirmed. execute counts pending adds for items whose uid is -1 and pending
 * saves for the rest, registering as observer. update counts the confirmations down and, when both
 * reach zero, hands a child progress to the main frame, completes the tracker and calls onSaved.
 * The tracker's later interest 8 dequeues the command and closes the framework. Subclasses supply
 * getItemLabel for messages and may override onSaved.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.Messages;
import com.velvalix.shared.model.DataItemCollection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.text.MessageFormat;
import java.util.Vector;

public abstract class SaveItemCommand extends Command implements RowUpdateListener {
   private com.velvalix.shared.model.DataItem item = null;
   private Vector items = null;
   private DataItemCollection collection = null;
   /**
    * Outstanding confirmations; execute sets both to zero and update asserts they never go
    * negative.
    */
   private int pendingSaves = 0;
   private int pendingAdds = 0;
   public SaveItemCommand(com.velvalix.shared.model.DataItem item, DataItemCollection collection) {
      Asserts.assertWithMessage(item != null && collection != null, "SaveDataItemCommand<init>::Null data item or collection");
      this.item = item;
      this.collection = collection;
      MainFrame.getProject();
   }
   public SaveItemCommand(Vector items, DataItemCollection collection) {
      Asserts.assertWithMessage(items != null && collection != null, "SaveDataItemCommand<init>:: Null data items or collection");
      this.items = items;
      this.collection = collection;
      MainFrame.getProject();
   }
   public abstract String getItemLabel();
   public final void execute() {
      // The tracker must be set beforehand; it advances 0.3 and 0.2 here, and a 0.5 child is
      // handed out in update, 1.0 in all.
      Asserts.assertCondition(this.tracker != null);
      this.pendingSaves = 0;
      this.pendingAdds = 0;
      String fileMessage = Messages.getMessages().getString("Saving_data_item...");
      fileMessage = MessageFormat.format(fileMessage, this.getItemLabel());
      MainFrame.openFile(fileMessage);
      this.tracker.advance(0.3);
      if (this.item != null) {
         // A uid of -1 marks an item not yet in the collection, so it is added; otherwise the
         // stored copy takes this item's data and is saved on its own, with the observer on that
         // copy.
         if (this.item.getUid() == -1) {
            this.pendingAdds++;
            this.collection.addObserver(this, 268435456);
            this.collection.addDataItem(this.item);
         } else {
            this.pendingSaves++;
            com.velvalix.shared.model.DataItem update = this.collection.getDataItem(this.item.getUid());
            update.modifyData(this.item);
            update.addObserver(this, 134217728);
            update.saveModifiedData();
         }
      } else {
         // The collection observer is registered once per interest, on the first item of that
         // kind: two new and three existing items give pendingAdds 2 and pendingSaves 3 with one
         // registration each.
         for(int i = 0; i < this.items.size(); i++) {
            com.velvalix.shared.model.DataItem newItem = (com.velvalix.shared.model.DataItem)this.items.elementAt(i);
            if (newItem.getUid() == -1) {
               if (this.pendingAdds == 0) {
                  this.pendingAdds++;
                  this.collection.addObserver(this, 268435456);
               } else {
                  this.pendingAdds++;
               }
               this.collection.addDataItem(newItem);
            } else {
               if (this.pendingSaves == 0) {
                  this.pendingSaves++;
                  this.collection.addObserver(this, 134217728);
               } else {
                  this.pendingSaves++;
               }
               com.velvalix.shared.model.DataItem update = this.collection.getDataItem(newItem.getUid());
               update.modifyData(newItem);
            }
         }
         // Existing items are only modified in the loop; saving is requested once here for the
         // whole batch, unlike the single-item path.
         this.collection.sendPendingSaves();
      }
      fileMessage = Messages.getMessages().getString("Sending_data_item_to_server");
      fileMessage = MessageFormat.format(fileMessage, this.getItemLabel());
      MainFrame.openFile(fileMessage);
      this.tracker.advance(0.2);
   }
   public final void update(int interest, Object source) {
      // Add and save confirmations count only when their source is a DataItem, including those
      // from batch registrations on the collection; a ProgressItem source is handled as the
      // tracker's event.
      if(source instanceof com.velvalix.shared.model.DataItem) {
         if(interest == 134217728) {
            this.pendingSaves--;
            Asserts.assertWithMessage(this.pendingSaves >= 0, "More save interests than dataitems in SaveItemCommand");
            if(this.pendingSaves == 0) {
               // Unregisters from the same place execute registered: the item for a single save,
               // the collection for a batch.
               if(this.item != null) {
                  ((com.velvalix.shared.model.DataItem)source).removeObserver(this, 134217728);
               } else {
                  this.collection.removeObserver(this, 134217728);
               }
            }
         } else if(interest == 268435456) {
            this.pendingAdds--;
            Asserts.assertWithMessage(this.pendingAdds >= 0, "More add interests than dataitems in SaveItemCommand");
            if(this.pendingAdds == 0) {
               this.collection.removeObserver(this, 268435456);
            }
         } else {
            Asserts.assertWithMessage(false, "SaveItemCommand.update::Unknown interest");
         }
         // Runs after every confirmation but acts only when both counts are zero; the tracker
         // observer is attached before complete, so its interest 8 reaches the branch below.
         if(this.pendingAdds == 0 && this.pendingSaves == 0) {
            String fileMessage = Messages.getMessages().getString("Data_Received_Refreshing_framework");
            MainFrame.openFile(fileMessage);
            this.tracker.addObserver(this, 8);
            MainFrame.getInstance().setDocument(this.tracker.createChild(0.5));
            this.tracker.complete();
            this.onSaved();
         }
      } else if(source instanceof com.velvalix.shared.model.ProgressItem) {
         if(interest == 8) {
            this.tracker.removeObserver(this);
            CommandQueue.getInstance().removeCommand(this);
            String fileMessage = Messages.getMessages().getString("data_item_save_complete.");
            fileMessage = MessageFormat.format(fileMessage, this.getItemLabel());
            MainFrame.openFile(fileMessage);
            MainFrame.closeFramework();
         } else {
            Asserts.assertWithMessage(false, "SaveItemCommand.update::Unknown interest");
         }
      } else {
         Asserts.assertWithMessage(false, "SaveItemCommand.update::Unknown source");
      }
   }
   public final void unexecute() {
   }
   public final void cancel() {
      this.tracker.complete();
      MainFrame.getInstance().resumeRendering(false);
   }
   public final boolean blocks(Command other) {
      return false;
   }
   /**
    * Default follow-up once all confirmations arrive is a render; an override replaces it unless
    * it calls super.
    */
   protected void onSaved() {
      MainFrame.getInstance().render();
   }
   public final String getName() {
      String name = Messages.getMessages().getString("Save_data_item_command");
      return MessageFormat.format(name, this.getItemLabel());
   }
   public final boolean isUndoable() {
      return false;
   }
}
