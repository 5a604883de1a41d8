package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TopicIndexGroup;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

/**
 * Selects the documents of the chosen topics: the topic index group (id -10) is given the topic
 * ids and is then selected, or deselected when no topic is chosen.
 */
public final class SelectTopicCommand extends Command {
   private int[] topicIds;
   private Visualization model = null;
   /**
    * Clears the topic selection.
    */
   public SelectTopicCommand() {
      this(new int[0]);
   }
   public SelectTopicCommand(int[] topicIds) {
      Asserts.assertWithMessage(topicIds != null, null);
      this.topicIds = topicIds;
      this.model = MainFrame.getProject();
   }
   public final void execute() {
      Asserts.assertCondition(this.tracker != null);
      TopicIndexGroup group = (TopicIndexGroup)this.model.getDataSource().getItem(-10);
      // The topic group tells the group collection of the request, so the collection is locked
      // first, in the order its own methods lock the two.
      synchronized (this.model.getDataSource()) {
         group.requestTopics(this.topicIds);
      }
      this.tracker.advance(0.2);
      // The group selection runs nested and renders when its documents are set.
      GroupSelectCommand select = new GroupSelectCommand(group, this.topicIds.length > 0);
      select.tracker = this.tracker.createChild(0.8);
      select.execute();
      CommandQueue.getInstance().removeCommand(this);
      this.tracker.complete();
   }
   public final void unexecute() {
   }
   public final void cancel() {
   }
   public final boolean blocks(Command other) {
      return false;
   }
   public final String getName() {
      return Messages.getMessages().getString("Select_Topics");
   }
   public final boolean isUndoable() {
      return false;
   }
}
