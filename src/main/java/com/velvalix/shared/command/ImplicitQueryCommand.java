package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.ImplicitQuery;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.Visualization;

/**
 * ImplicitQueryCommand allows for an implicit query from one of the following:
 * 1) Document
 * 2) Document within a QueryCircle
 * 3) Contour
 * 4) QueryCircle
 * 5) Array of document ids
 * The query itself is run by the ImplicitQuery instance possessed by Layout.
 */
public final class ImplicitQueryCommand extends Command implements RowUpdateListener {
  // 0: document, 1: document in query circle, 2: contour, 3: query circle, 4: document ids
  private int kind = -1;
  /**
   * The selection commands pass the canvas zoom level here.
   */
  private int flags = -1;
  private Document document = null;
  private int[] ids = null;
  /**
   * This stays null unless setSelectedIds is called before execute. It is passed to every query
   * kind.
   */
  private int[] selectedIds = null;
  private QueryCircle queryCircle = null;
  private Contour query = null;
  /**
   * Both previous values are captured in execute so that unexecute can restore the selection and the
   * layout state.
   */
  private Object previousContext = null;
  private Object previousState = null;
  private Visualization workspace = null;
  private ImplicitQuery queryManager = null;
  /**
   * True from addListener until onMessage, so onMessage runs only once whether the query completes
   * or is cancelled.
   */
  private boolean running = false;
  /**
   * Set only when message 4096 arrives.
   */
  private boolean completed = false;

  /**
   * Create implicit query command for a given document.
   *
   * @param doc  Document
   * @param flags  int flags indicating actions to perform
   */
  public ImplicitQueryCommand(Document doc, int flags) {
    kind = 0;

    this.document = doc;
    this.flags = flags;
  }

  /**
   * Create implicit query command using array of document ids.
   *
   * @param ids  int[]
   * @param flags  int flags indicating actions to perform
   */
  public ImplicitQueryCommand(int[] ids, int flags) {
    kind = 4;

    this.ids = ids;
    this.flags = flags;
  }

  /**
   * Create implicit query command for a given document and query circle.
   *
   * @param doc  Document
   * @param queryCircle QueryCircle
   * @param flags  int flags indicating actions to perform
   */
  public ImplicitQueryCommand(Document doc, QueryCircle queryCircle, int flags) {
    kind = 1;

    this.document = doc;
    this.queryCircle = queryCircle;
    this.flags = flags;
  }

  /**
   * Create implicit query command for selected contour.
   *
   * @param query query Contour
   * @param flags int flags indicating actions to perform
   */
  public ImplicitQueryCommand(Contour query, int flags) {
    kind = 2;

    this.query = query;
    this.flags = flags;
  }

  /**
   * Create command used for editor query.
   *
   * @param queryCircle query QueryCircle
   * @param flags int flags indicating actions to perform
   */
  public ImplicitQueryCommand(QueryCircle queryCircle, int flags) {
    kind = 3;

    this.queryCircle = queryCircle;
    this.flags = flags;
  }

  /**
   * Set ids for an implicit query to process using clumps that reside in set.
   *
   * @param newIds  int[]
   */
  public final void setSelectedIds(int[] newIds) {
    selectedIds = newIds;
  }

  /**
   * Handles progress notifications sent by the ImplicitQuery.
   */
  public final synchronized void update(int message, Object object) {
    // Only events from the ImplicitQuery are handled: 2048 when the temporary documents arrive,
    // 4096 when the query finishes.
    if (object instanceof ImplicitQuery) {
      if (message == 2048) {
        // With a tracker, progress adds up as 0.2 + 0.3 in execute, then 0.3 at 2048 and 0.2 at
        // 4096, for 1.0. Without one, progress and messages are skipped.
        if (tracker != null) {
          tracker.advance(0.3);
          MainFrame.getMessages().setLabel(Messages.getMessages().getString("Temporary_Documents_received..."));
          MainFrame.getMessages().setLabel(Messages.getMessages().getString("Waiting_for_implicit_links..."));
        }

        // repaint if not nesting
        if (persistent) {
          MainFrame.getInstance().render();
        }
      } else if (message == 4096) {
        if (tracker != null) {
          tracker.advance(0.2);
          MainFrame.getMessages().setLabel(Messages.getMessages().getString("Implicit_query_complete."));
          MainFrame.closeFramework();
          tracker.complete();
        }

        // Runs on completion and is paired with clearing running, so a later cancel does not
        // repeat it.
        queryManager.removeObserver(this);
        running = false;

        // repaint if not nesting
        if (persistent) {
          MainFrame.getInstance().render();
        }
        // Set last; a cancel after this point skips cancelQuery.
        completed = true;
      }
    }
  }

  /**
   * Perform implicit query operation. This command does not remove itself from the queue.
   */
  @Override
  public final void execute() {
    workspace = MainFrame.getProject();
    queryManager = workspace.getLayout();

    // Captured before the query changes the selection or the layout.
    previousContext = workspace.getStatusTracker().saveState();
    previousState = queryManager.saveState();

    if (tracker != null) {
      tracker.advance(0.2);
      MainFrame.getMessages().setLabel(Messages.getMessages().getString("Starting_implicit_query..."));
    }
    
    // The listener is registered before the query starts, so notifications sent during the query
    // call are received.
    queryManager.subscribe(this);
    running = true;
    
    // kind is fixed by the constructor to a value from 0 to 4, so exactly one query runs.
    switch (kind) {
      case 0:
        queryManager.query(document, selectedIds, flags);

        break;

      case 1:
        queryManager.queryFrom(document, queryCircle, selectedIds, flags);

        break;

      case 2:
        queryManager.queryWith(query, selectedIds, flags);

        break;

      case 3:
        queryManager.queryAt(queryCircle, selectedIds, flags);

        break;

      case 4:
        queryManager.queryByIds(ids, selectedIds, flags);

        break;
    }
    
    if (tracker != null) {
      tracker.advance(0.3);
      MainFrame.getMessages().setLabel(Messages.getMessages().getString("Waiting_for_temporary_documents..."));
    }
  }

  @Override
  public final void unexecute() {
    // An unfinished query is cancelled first; then the state captured in execute is restored. This
    // assumes execute has run.
    if (!completed) {
      cancel();
    }

    workspace.getStatusTracker().setSelection(previousContext);
    queryManager.restoreState(previousState);

    MainFrame.getInstance().render();
  }

  /**
   * cancel implicit query if currently active.
   */
  @Override
  public final synchronized void cancel() {
    // A query that has already completed is not cancelled again. The tracker is still completed.
    if (!completed) {
      queryManager.cancelQuery();
    }
    
    if (tracker != null) {
      tracker.complete();
    }

    if (running) {
      queryManager.removeObserver(this);
      running = false;
    }
  }

  /**
   * Does the provided command possess the ability to interfere with this command?
   *
   * @return true if Command interferes with this command
   */
  @Override
  public final boolean blocks(Command command) {
    // The command blocks other implicit queries, the selection commands, TopicsTask and
    // UnselectAction.
    if ((command instanceof ImplicitQueryCommand) || (command instanceof SelectDocumentCommand) ||
            (command instanceof SelectClumpCommand) || (command instanceof TopicsTask) ||
            (command instanceof SelectContourCommand) || (command instanceof UnselectAction)) {
      return true;
    }

    return false;
  }

  /**
   * Is command undoable?
   *
   * @return true if undoable, otherwise false
   */
  @Override
  public final boolean isUndoable() {
    return true;
  }

  /**
   * Get operation name
   *
   * @return localized name
   */
  @Override
  public final String getName() {
    return Messages.getMessages().getString("Implicit_Query");
  }
}
