/*
 * Rebuilds the displayed result context from the current selection and adds it to the Cache.
 * execute lets the mode field choose how results and a first selected id are built, falls back to
 * an empty provider, resolves ids against the layout, then selects the new entry and either sets
 * the disclosure or clears the filter.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.AbstractIdResult;
import com.velvalix.shared.model.ChildProvider;
import com.velvalix.shared.model.CombinedQueryState;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.EmptyChildProvider;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ComponentHolder;
import com.velvalix.shared.model.IdSourceArray;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.NodeQueryState;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.QueryResultSet;
import com.velvalix.shared.model.Visualization;

/**
 * SwitchContextCommand is used to switch the displayed context and adds a new entry for it to the Cache.
 */
public class SwitchContextCommand extends Command implements RowUpdateListener {
  protected Visualization workspace = null;
  /**
   * Picks the result source in execute: 0 selected groups, 1 query circle or documents, 2 contour,
   * 3 current document descriptor, 4 several documents combined; any other value yields an empty
   * set.
   */
  protected int mode;

  /**
   * Constructor SwitchContextCommand
   *
   * @param mode
   *            int mode of context
   */
  public SwitchContextCommand(int mode) {
    this.mode = mode;

    workspace = MainFrame.getProject();
  }

  /**
   * start task.
   */
  @Override
  public void execute() {
    // The tracker must be set before execute; progress runs 0.2 then 0.4, plus a 0.4 child only on
    // the persistent path, before complete.
    Asserts.assertWithMessage(tracker != null, "SwitchContextCommand - ProgressItem null");

    tracker.advance(0.2);
    Object obj = workspace.getStatusTracker().getSelection();
    ChildProvider results = null;
    int selected = -1;
    // This local shadows the mode field and becomes the entry's display mode: it stays 0 except
    // for a single selected document in context 1, which sets 1.
    int mode = 0;

    switch (this.mode) {
    case 1:

      if (obj instanceof QueryCircle) {
        results = new QueryResultSet((QueryCircle)obj);
        // The first id of the layout's primary list is selected, or of the secondary list when the
        // primary is empty; for example primary {} and secondary {7, 3} selects 7.
        int[] activeDocs = workspace.getLayout().getPrimaryList().getIds();

        if (activeDocs.length == 0) {

          activeDocs = workspace.getLayout().getSecondaryList().getIds();
        }

        if (activeDocs.length > 0) {
          selected = activeDocs[0];
        }
      } else if (obj instanceof Document[] && ((Document[])obj).length == 1) {
        // Exactly one selected document: its uid is both the result set and the selected id.
        int fd = ((Document[])obj)[0].getUid();
        results = new QueryResultSet(fd);
        mode = 1;
        selected = fd;
      } else if (obj instanceof Document[] && ((Document[])obj).length > 1) {
        Document[] docs = (Document[])obj;
        // Several documents: uids are copied in selection order and the first becomes selected;
        // other selection types leave results null.
        int[] ids = new int[docs.length];

        for (int i = 0; i < ids.length; i++) {
          ids[i] = docs[i].getUid();
        }

        results = new QueryResultSet(ids);

        if (ids.length > 0) {
          selected = ids[0];
        }
      }

      break;

    case 0:

    	GroupCollection keys = workspace.getDataSource();
      // Context 0 ignores the selection and reads the data source's selected ids, combination mode
      // and flag; with none selected, results stays null.
      int[] kws = keys.getSelectedIds();

      if (kws.length > 0) {
        int combination = keys.getCombinationMode();
        boolean currentCombine = keys.isCombinationFlag();
        results = new ComponentHolder(kws, combination, currentCombine);

        // The selected id comes from the data source's ids, not from the selected group ids above.
        int[] ids = workspace.getDataSource().getIds();

        if ((ids != null) && (ids.length > 0)) {
          selected = ids[0];
        }
      }

      break;

    case 2:
      if (obj instanceof Contour) {
        results = new NodeQueryState(((Contour)obj).getUid());
        int[] activeDocs = workspace.getLayout().getPrimaryList().getIds();

        if (activeDocs.length == 0) {

          activeDocs = workspace.getLayout().getSecondaryList().getIds();
        }

        if (activeDocs.length > 0) {
          selected = activeDocs[0];
        }
      }

      break;

    case 3:

      // Uses the workspace's current document descriptor; no id is chosen, so selected stays -1.
      ItemDescriptor qcState = workspace.getSelection().getCurrentDocument();

      if (qcState != null) {
        results = new IdSourceArray(qcState);
      }

      break;

    case 4:
      // Needs more than one selected document; a single document here ends in the empty set.
      if (obj instanceof Document[] && ((Document[])obj).length > 1) {
        Document[] docs = (Document[])obj;
        int[] ids = new int[docs.length];

        for (int i = 0; i < ids.length; i++) {
          ids[i] = docs[i].getUid();
        }

        results = new CombinedQueryState(ids);

        if (ids.length > 0) {
          selected = ids[0];
        }
      }

      break;
    }

    // show empty set
    if (results == null) {
      // Every case that leaves results null, including an unknown mode, gets an empty provider
      // tagged with the context mode, so later steps never see null.
      results = new EmptyChildProvider(this.mode);
    }

    // we need to resolve set at this point
    if (results instanceof AbstractIdResult) {
      ((AbstractIdResult)results).loadIds(workspace.getLayout());
    }

    ParentPanel sEntry = new ParentPanel(results);
    sEntry.setDisplayMode(mode);
    sEntry.setCurrentDoc(selected);

    workspace.getCache().select(sEntry);

    // -1 means nothing was chosen, so the filter is cleared instead of setting a disclosure.
    if (selected != -1) {
      workspace.setDisclosure(selected);
    } else {
      workspace.setFilter((Document)null);
    }

    tracker.advance(0.4);

    // Only a persistent command registers for message 8, and update then removes it from the
    // queue.
    if (persistent) {
      MainFrame.getInstance().setDocument(tracker.createChild(0.4));

      tracker.addObserver(this, 8);
      MainFrame.getInstance().render();
    }

    tracker.complete();
  }

  @Override
  public final void unexecute() {
  }

  public final void update(int messageCode, Object object) {
    // Message 8 only arrives after the persistent path in execute has registered.
    if (messageCode == 8) {
      CommandQueue.getInstance().removeCommand(this);
    }
  }

  /**
   * Nothing to cancel.
   */
  @Override
  public final void cancel() {
  }

  /**
   * Does the provided command possess the ability to interfere with this command?
   *
   * @return true if Command interferes with this command
   */
  @Override
  public final boolean blocks(Command command) {
    return false;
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
   * Get operation name
   *
   * @return localized name
   */
  @Override
  public final String getName() {
    return Messages.getMessages().getString("Switch_Context");
  }
}
