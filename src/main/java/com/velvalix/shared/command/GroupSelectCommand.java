/*
 * Changes group selection in the project's GroupCollection, then rebuilds what depends on it: the
 * browser state, the filter, the top documents and, when persistent, the rendered frame. Its
 * constructors feed execute one of three inputs: a DocGroup to activate or deactivate, a group id
 * looked up in the data source, or an id array with a combination mode. Progress moves in steps on
 * a tracker that must be set first, and update then watches that tracker for interest 8 to dequeue
 * the command and close the framework.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.Messages;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ComponentHolder;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Selects or deselects one group, or applies an explicit id set with a combination mode. execute
 * snapshots the state, and unexecute restores it. Other GroupSelectCommands are blocked while this
 * one is queued.
 */
public final class GroupSelectCommand extends Command implements RowUpdateListener {
   /**
    * Snapshots taken at the start of execute and read back only by unexecute; null until execute
    * has run.
    */
   private Object savedStatus = null;
   private Object savedLayout = null;
   private Object savedGroups = null;
   private int[] savedTopDocuments = null;
   /**
    * Set by the single-group constructors; the id-array constructor leaves it null and fills
    * selectedIds instead, which execute checks first.
    */
   private DocGroup groupSource = null;
   private int[] selectedIds = null;
   private int combinationMode;
   private boolean combinationFlag;
   private boolean selecting;
   private boolean useCombinationLimit = false;
   private ParentPanel browserState = null;
   private Visualization visualization = null;
   private GroupCollection groupCollection = null;
   /**
    * Static and shared by all instances: usePrimaryFilter decides whether a newly built browser
    * state is active, and useSecondaryFilter makes execute run a non-persistent TopTenPageAction
    * after setting top documents.
    */
   private static boolean usePrimaryFilter = false;
   private static boolean useSecondaryFilter = false;
   public GroupSelectCommand(DocGroup groupSource, boolean selecting) {
      this.groupSource = groupSource;
      this.selecting = selecting;
      this.visualization = MainFrame.getProject();
      this.groupCollection = this.visualization.getDataSource();
   }
   /**
    * If getItem returns null, the stored group source is null and execute later takes the branch
    * that only schedules cleanup.
    */
   private GroupSelectCommand(int id, boolean selecting) {
      this(MainFrame.getProject().getDataSource().getItem(id), selecting);
   }
   public GroupSelectCommand(DocGroup group, boolean selecting, boolean combinationLimit) {
      this(group, selecting);
      this.useCombinationLimit = combinationLimit;
   }
   public GroupSelectCommand(int groupId, boolean selecting, boolean combinationLimit) {
      this(groupId, selecting);
      this.useCombinationLimit = combinationLimit;
   }
   /**
    * selecting is true only for a non-empty array, so an empty array acts as a deselection and
    * getName reports it as such. A null browserState makes execute build one from the resulting
    * selection.
    */
   public GroupSelectCommand(int[] selectedIds, int combinationMode, boolean combinationFlag, ParentPanel browserState) {
      this.selectedIds = selectedIds;
      this.selecting = selectedIds.length > 0;
      this.combinationMode = combinationMode;
      this.combinationFlag = combinationFlag;
      this.browserState = browserState;
      this.visualization = MainFrame.getProject();
      this.groupCollection = this.visualization.getDataSource();
   }
   public static void setPrimaryFilter(boolean use) {
      usePrimaryFilter = use;
   }
   public static void setSecondaryFilter(boolean use) {
      useSecondaryFilter = use;
   }
   public static boolean isSecondaryFilter() {
      return useSecondaryFilter;
   }
   /**
    * Tracker steps add up to 1.0 when persistent: 0.1, 0.2, 0.2 and 0.2 here, then a 0.3 child
    * handed to the main frame.
    */
   public final void execute() {
      int i;
      Asserts.assertCondition(this.tracker != null);
      MainFrame.openFile(Messages.getMessages().getString("Selecting_group..."));
      this.tracker.advance(0.1);
      // The snapshot is taken before any change, so unexecute can restore groups, status, layout and
      // top documents.
      this.savedGroups = this.groupCollection.saveState();
      this.savedStatus = this.visualization.getStatusTracker().saveState();
      this.savedLayout = this.visualization.getLayout().saveState();
      this.savedTopDocuments = this.visualization.getTopDocuments().getIds();
      // Group changes are made while holding the collection's monitor, so cleanup, selections and
      // mode change happen under one lock; a single group schedules cleanup first only when the
      // combination limit was requested.
      if(this.selectedIds != null) {
         synchronized(this.groupCollection) {
            this.groupCollection.scheduleCleanup();
            for(i = 0; i < this.selectedIds.length; i++) {
               this.groupCollection.selectItem(this.selectedIds[i]);
            }
            this.groupCollection.setCombinationMode(this.combinationMode, this.combinationFlag);
         }
      } else if(this.groupSource == null) {
         this.groupCollection.scheduleCleanup();
      } else {
         synchronized(this.groupCollection) {
            if(this.useCombinationLimit) {
               this.groupCollection.scheduleCleanup();
            }
            this.groupSource.setActive(this.selecting);
         }
      }
      MainFrame.openFile(Messages.getMessages().getString("Calculating_combination..."));
      this.tracker.advance(0.2);
      // May be null; that case resets top documents to the base documents further down.
      int[] newTopDocuments = this.groupCollection.getIds();
      if(this.browserState == null) {
         int[] idSet = this.groupCollection.getSelectedIds();
         ComponentHolder state = new ComponentHolder(idSet, this.groupCollection.getCombinationMode(), this.groupCollection.isCombinationFlag());
         this.browserState = new ParentPanel(state);
         // An empty selection or no top documents gives an inactive browser state and no filter;
         // otherwise the first top document becomes current and its label becomes the filter.
         if(idSet.length == 0 || newTopDocuments == null || newTopDocuments.length == 0) {
            this.browserState.setActive(false);
            this.browserState.setDisplayMode(0);
            this.visualization.setFilter((Document)null);
         } else {
            this.browserState.setActive(usePrimaryFilter);
            this.browserState.setDisplayMode(0);
            if(newTopDocuments != null && newTopDocuments.length > 0) {
               this.browserState.setCurrentDoc(newTopDocuments[0]);
               this.visualization.setFilter(this.visualization.getRenderer().getLabel(newTopDocuments[0]));
            } else {
               this.visualization.setFilter((Document)null);
            }
         }
         this.visualization.getCache().select(this.browserState);
      }
      this.tracker.advance(0.2);
      if(newTopDocuments != null) {
         MainFrame.openFile(Messages.getMessages().getString("Setting_top_documents..."));
         this.tracker.advance(0.2);
         this.visualization.setTopDocuments(newTopDocuments);
         if(useSecondaryFilter) {
            // Executed inline rather than queued, so its execute returns before this command
            // reaches its rendering step.
            TopTenPageAction filter;
            (filter = new TopTenPageAction(0)).setPersistent(false);
            filter.execute();
         }
      } else {
         MainFrame.openFile(Messages.getMessages().getString("Setting_top_documents_to_base_documents..."));
         this.tracker.advance(0.2);
         this.visualization.setTopDocuments((int[])null);
      }
      // Only a persistent run registers for interest 8, so only then does update remove this
      // command from the queue; the observer is attached before complete is called below.
      if(this.persistent) {
         MainFrame.getInstance().setDocument(this.tracker.createChild(0.3));
         this.tracker.addObserver(this, 8);
         MainFrame.getInstance().render();
      }
      this.tracker.complete();
   }
   /**
    * Reacts only to interest 8: dequeues, detaches, reports selection or deselection according to
    * the selecting flag and closes the framework.
    */
   public final void update(int interest, Object source) {
      if(interest == 8) {
         CommandQueue.getInstance().removeCommand(this);
         this.tracker.removeObserver(this);
         if(this.selecting) {
            MainFrame.openFile(Messages.getMessages().getString("Group_selection_complete."));
         } else {
            MainFrame.openFile(Messages.getMessages().getString("Group_deselection_complete."));
         }
         MainFrame.closeFramework();
      }
   }
   /**
    * Undoes execute from the snapshot taken at its start.
    */
   public final void unexecute() {
      // Status is put back through setSelection rather than a restoreState call; rendering happens
      // only for persistent runs, matching execute.
      this.groupCollection.restoreState(this.savedGroups);
      this.visualization.getStatusTracker().setSelection(this.savedStatus);
      this.visualization.getLayout().restoreState(this.savedLayout);
      this.visualization.setTopDocuments(this.savedTopDocuments);
      if(this.persistent) {
         MainFrame.getInstance().render();
      }
   }
   public final void cancel() {
      this.tracker.complete();
      MainFrame.getInstance().resumeRendering(false);
   }
   public final boolean blocks(Command other) {
      if(other instanceof GroupSelectCommand) {
         return true;
      }
      return false;
   }
   public final String getName() {
      if(this.selecting) {
         return Messages.getMessages().getString("Group_Selection");
      }
      return Messages.getMessages().getString("Group_UnSelection");
   }
   public final boolean isUndoable() {
      return false;
   }
}
