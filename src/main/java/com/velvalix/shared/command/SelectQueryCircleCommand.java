package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.QueryResultSet;
import com.velvalix.shared.model.Visualization;

/**
 * SelectQueryCircleCommand is used to select a query circle; see ImplicitQueryCommand
 * for thoughts on implicit queries.
 */
public final class SelectQueryCircleCommand extends Command implements RowUpdateListener {
  private ImplicitQueryCommand implicitQuery = null;
  private TileViewport display = null;
  private Visualization workspace = null;
  private QueryCircle queryCircle = null;
  private ParentPanel selectionEntry = null;

  /**
   * Create SelectQueryCircleCommand
   *
   * @param queryCircle QueryCircle to select
   */
  public SelectQueryCircleCommand(QueryCircle queryCircle) {
    // The circle is required because execute and update both dereference it without checking.
    Asserts.assertWithMessage(queryCircle != null, "Null query circle passed into SelectQueryCircleCommand");

    this.queryCircle = queryCircle;

    // The canvas and project are fixed when the command is built, not when it starts.
    display = MainFrame.getCanvas();
    workspace = MainFrame.getProject();
  }

  /**
   * Create SelectQueryCircleCommand
   *
   * @param queryCircle QueryCircle to select
   * @param entry       SelectionEntry indicating query results to display to user
   */
  public SelectQueryCircleCommand(QueryCircle queryCircle, ParentPanel entry) {
    this(queryCircle);
    this.selectionEntry = entry;
  }

  /**
   * Start query.
   */
  @Override
  public final void execute() {
    // tracker must be assigned before execute. Progress adds up as 0.2 here, 0.6 for the nested
    // query and 0.2 at the end, for 1.0 in total.
    Asserts.assertWithMessage(tracker != null, "SelectQueryCircleCommand - ProgressItem null");

    if (persistent) {
      MainFrame.openFile(Messages.getMessages().getString("Selecting_query_circle..."));
    }

    workspace.getStatusTracker().selectCircle(queryCircle);
    tracker.advance(0.2);

    // An entry passed to the constructor is reused and is not added to the cache again. Otherwise
    // a fresh entry is built in display mode 0, cached, and the filter is cleared.
    if (selectionEntry == null) {
      selectionEntry = new ParentPanel(new QueryResultSet(queryCircle));
      selectionEntry.setDisplayMode(0);
      workspace.getCache().select(selectionEntry);
      workspace.setFilter((Document) null);
    }

    // The query runs nested and non-persistent inside this command, reporting on a 0.6 share of
    // the tracker.
    implicitQuery = new ImplicitQueryCommand(queryCircle, display.getZoomLevel());
    implicitQuery.setPersistent(false);
    implicitQuery.tracker = tracker.createChild(0.6);
    implicitQuery.execute();
    
    // Registers for message 8, which update waits for before loading the result ids.
    tracker.addObserver(this, 8);
    
    if (persistent) {
      MainFrame.getInstance().render();
    }
    tracker.advance(0.2);
    tracker.complete();
  }

  @Override
  public final void unexecute() {
  }

  /**
   * Cancel query
   */
  @Override
  public final synchronized void cancel() {
    // Assumes execute has already run, because implicitQuery is only assigned there.
    tracker.removeObserver(this);
    tracker.complete();

    implicitQuery.cancel();

    CommandQueue.getInstance().removeCommand(this);
  }

  /**
   * Does the provided command possess the ability to interfere with this command?
   *
   * @return true if Command interferes with this command
   */
  @Override
  public final boolean blocks(Command command) {
    Asserts.assertWithMessage(command != null, null);

    // Any other selection command blocks this one, including another circle selection.
    if ((command instanceof SelectClumpCommand) || (command instanceof SelectContourCommand) ||
            (command instanceof SelectDocumentCommand) || (command instanceof SelectQueryCircleCommand) ||
            (command instanceof UnselectAction)) {
      return true;
    }

    return false;
  }

  /**
   * Get operation name
   *
   * @return localized name
   */
  @Override
  public final String getName() {
    return Messages.getMessages().getString("Select_Query_Circle");
  }

  /**
   * Is command undoable?
   *
   * @return true if undoable, otherwise false
   */
  @Override
  public final boolean isUndoable() {
    return false;
  }

  /**
   * Query method has ended, complete command.
   */
  public final synchronized void update(int message, Object object) {
    // Only message 8 is handled; every other code is ignored.
    if (message == 8) {
      tracker.removeObserver(this);
      QueryResultSet qrs = (QueryResultSet) selectionEntry.getContext();
      qrs.loadIds(workspace.getLayout());

      // The first id of the primary set becomes the current document, with the secondary set as
      // fallback. If both sets are empty, the current document and filter stay as they were.
      int[] ids = workspace.getLayout().getPrimaryList().getIds();

      if (ids.length == 0) {
        ids = workspace.getLayout().getSecondaryList().getIds();
      }

      if (ids.length > 0) {
        selectionEntry.setCurrentDoc(ids[0]);
        workspace.setFilter(workspace.getRenderer().getLabel(ids[0]));
      }

      // Only a persistent command removes itself from the queue and repaints; a nested one leaves
      // that to its caller.
      if (persistent) {
        CommandQueue.getInstance().removeCommand(this);
        MainFrame.openFile(Messages.getMessages().getString("Query_circle_selection_complete."));
        MainFrame.closeFramework();
        MainFrame.getInstance().render();
      }
    }
  }
}
