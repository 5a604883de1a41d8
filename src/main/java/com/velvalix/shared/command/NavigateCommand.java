package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ChildProvider;
import com.velvalix.shared.model.CombinedQueryState;
import com.velvalix.shared.model.ComponentHolder;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.NodeQueryState;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.QueryResultSet;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

/**
 * Moves the document browser one step back (0) or forward (1) in its history. The state it arrives
 * at becomes the active one, and the command made by createStateCommand selects that state's
 * documents on the map again without adding a new history entry.
 */
public class NavigateCommand extends Command {
   protected Visualization model = null;
   private int direction;
   public NavigateCommand(int direction) {
      Asserts.assertCondition(direction == 0 || direction == 1);
      this.direction = direction;
      this.model = MainFrame.getProject();
   }
   public void execute() {
      Asserts.assertCondition(this.tracker != null);
      DocBrowserHistory history = this.model.getCache();
      ParentPanel oldState = (ParentPanel)history.current();
      ParentPanel newState = (ParentPanel)(this.direction == 0 ? history.back() : history.forward());
      this.tracker.advance(0.2);
      // At either end of the history there is nothing to move to.
      if(newState != null) {
         oldState.setActivated(false);
         newState.setActivated(true);
         history.notifyListeners(1);
         Command command = this.createStateCommand(newState);
         if(command != null) {
            command.setTracker(this.tracker.createChild(0.8));
            command.execute();
         } else {
            // Nothing reselects this state's documents, so the views are refreshed here.
            MainFrame.getInstance().render();
         }
      }
      CommandQueue.getInstance().removeCommand(this);
      this.tracker.complete();
   }
   /**
    * Returns the command that selects the documents of the given state's context, or null when
    * the context needs none. The command reuses the state instead of caching a new one.
    */
   protected Command createStateCommand(ParentPanel newState) {
      ChildProvider context = newState.getContext();
      switch(newState.getContextMode()) {
      case 0:
         if(context instanceof ComponentHolder) {
            ComponentHolder groups = (ComponentHolder)context;
            return new GroupSelectCommand(groups.getIds(), groups.getSortMode(), groups.isExpanded(), newState);
         }
         break;
      case 1:
         if(context instanceof QueryResultSet) {
            QueryResultSet results = (QueryResultSet)context;
            if(results.getQuery() != null) {
               return new SelectQueryCircleCommand(results.getQuery(), newState);
            }
            if(results.getIds().length == 1) {
               return new SelectDocumentCommand(results.getIds()[0], newState);
            }
            return new SelectClumpCommand(results.getIds(), newState);
         }
         break;
      case 2:
         if(context instanceof NodeQueryState) {
            return new SelectContourCommand(((NodeQueryState)context).getNodeId(), newState);
         }
         break;
      case 4:
         if(context instanceof CombinedQueryState) {
            return new SelectClumpCommand(((CombinedQueryState)context).getIds(), newState);
         }
         break;
      }
      return null;
   }
   public final void unexecute() {
   }
   public final void cancel() {
   }
   public final boolean blocks(Command other) {
      return false;
   }
   public final String getName() {
      if(this.direction == 0) {
         return Messages.getMessages().getString("Back");
      }
      return Messages.getMessages().getString("Forward");
   }
   public final boolean isUndoable() {
      return false;
   }
}
