package com.velvalix.shared.command;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.QueryResultSet;
import com.velvalix.shared.model.Visualization;

import java.awt.Rectangle;

import com.velvalix.shared.Messages;

/**
 * SelectDocumentCommand is used to select a document and perform the following:
 * 1) Pan the display to show the document location if its not visible.
 * 2) Generate a query of linked documents to the provided document.
 */
public final class SelectDocumentCommand extends Command implements RowUpdateListener {
  private ImplicitQueryCommand implicitQuery = null;
  /**
   * The default is 1. The mode is only used when this command builds its own entry.
   */
  private int mode = 1;

  private Document document = null;
  private QueryCircle queryCircle = null;
  private TileViewport display = null;
  private Visualization workspace = null;
  private ParentPanel selectionEntry = null;

  /**
   * Constructs SelectDocumentCommand
   *
   * @param doc Document
   */
  public SelectDocumentCommand(Document doc) {
    this(doc, null, null);
  }

  /**
   * Constructs SelectDocumentCommand
   *
   * @param fd document id
   */
  public SelectDocumentCommand(int fd) {
    // Constructors taking an id resolve the document through the renderer when the command is
    // constructed.
    this(MainFrame.getProject().getRenderer().getLabel(fd), null, null);
  }

  public SelectDocumentCommand(int fd, ParentPanel entry) {
    this(MainFrame.getProject().getRenderer().getLabel(fd), null, entry);
  }

  /**
   * Constructs SelectDocumentCommand
   *
   * @param doc Document
   * @param queryCircle QueryCircle
   */
  public SelectDocumentCommand(Document doc, QueryCircle queryCircle) {
    this(doc, queryCircle, null);
  }

  /**
   * Constructs SelectDocumentCommand
   *
   * @param filter document id
   * @param qc QueryCircle
   * @param entry SelectionEntry
   */
  public SelectDocumentCommand(int filter, QueryCircle qc, ParentPanel entry) {
    this(MainFrame.getProject().getRenderer().getLabel(filter), qc, entry);
  }

  /**
   * Constructs SelectDocumentCommand.
   *
   * @param doc Document
   * @param selection SelectionEntry
   * @param queryCircle QueryCircle
   */
  private SelectDocumentCommand(Document doc, QueryCircle queryCircle, ParentPanel selection) {
    // The document is required; the query circle and the entry may be null.
    Asserts.assertWithMessage(doc != null, "Null document passed into SelectDocumentCommand");

    this.document = doc;
    this.queryCircle = queryCircle;
    this.selectionEntry = selection;

    display = MainFrame.getCanvas();
    workspace = MainFrame.getProject();
  }

  /**
   * Set selection display mode (0 or 1).
   */
  public final void setMode(int mode) {
    // Only 0 and 1 are accepted.
    Asserts.assertCondition((mode == 0) || (mode == 1));

    this.mode = mode;
  }

  /**
   * Selects document and starts an implicit query on it.
   */
  @Override
  public final void execute() {
    Asserts.assertWithMessage(tracker != null, "SelectDocumentCommand - ProgressItem null");

    if (persistent) {
      MainFrame.openFile(Messages.getMessages().getString("Selecting_document..."));
    }

    // snap to doc if necessary
    Rectangle r = display.getViewArea();

    // The view pans only when the document lies outside the visible area. The pan runs
    // synchronously as a nested step.
    if (r.contains(document.getLocation()) == false) {
      PanCommand pc = new PanCommand(document.getLocation(), display);
      pc.setPersistent(false);
      pc.execute();
    }
    workspace.getStatusTracker().selectSingle(document);
    tracker.advance(0.2);

    // no selection entry, make one
    if (selectionEntry == null) {
      // Without a supplied entry, a single-document result set is built with this document as
      // current. It is cached, and the filter is set to the document. A supplied entry is reused
      // and not cached again.
      selectionEntry = new ParentPanel(new QueryResultSet(document.getUid()));
      selectionEntry.setDisplayMode(mode);
      selectionEntry.setCurrentDoc(document.getUid());

      Document[] docs = {document};
      workspace.getCache().select(selectionEntry);
      workspace.setFilter(document);
    }

    // perform implicit query on document
    implicitQuery = (queryCircle != null) ? new ImplicitQueryCommand(document, queryCircle, display.getZoomLevel())
            : new ImplicitQueryCommand(document, display.getZoomLevel());
    // The query shares the tracker: 0.2 before it, 0.6 for the query and 0.2 after.
    implicitQuery.setPersistent(false);
    implicitQuery.tracker = tracker.createChild(0.6);
    implicitQuery.execute();
    
    // Registers for message 8 so update can load the ids once the query ends.
    tracker.addObserver(this, 8);
    
    tracker.advance(0.2);
    tracker.complete();
  }

  @Override
  public final void unexecute() {
  }

  /**
   * Cancel selection.
   */
  @Override
  public final void cancel() {
    // Assumes execute has already run, because implicitQuery is only assigned there.
    tracker.removeObserver(this);
    tracker.complete();
    implicitQuery.cancel();
  }

  /**
   * Does the provided command possess the ability to interfere with this command?
   *
   * @return true if Command interferes with this command
   */
  @Override
  public final boolean blocks(Command command) {
    Asserts.assertWithMessage(command != null, null);

    // Any other selection command blocks this one, including another document selection.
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
    return Messages.getMessages().getString("Select_Document");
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
  public final void update(int eventId, Object eventSource) {
    // Loads the result ids and then unregisters from the tracker. Only a persistent command also
    // removes itself from the queue.
    if (eventId == 8) {
      QueryResultSet qrs = (QueryResultSet) selectionEntry.getContext();

      qrs.loadIds(workspace.getLayout());

      tracker.removeObserver(this);

      if (persistent) {
        CommandQueue.getInstance().removeCommand(this);
        MainFrame.getInstance().render();
        MainFrame.openFile(Messages.getMessages().getString("Document_selection_complete."));
        MainFrame.closeFramework();
      }
    }
  }
}
