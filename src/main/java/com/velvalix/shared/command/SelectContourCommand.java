package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.NodeQueryState;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * select an arbitrary contour path
 */
public final class SelectContourCommand extends Command implements RowUpdateListener {
	/**
	 * the contour to select.  used for the duration of this command.  there's a nonzero
	 * chance this is a large object, so if you're worried about memory during your task,
	 * watch out.
	 */
	private Contour contour;

	/** the subtask performing the work. */
	private ImplicitQueryCommand selectTask = null;

	/** the current viewable area */
	private TileViewport view = null;

	/** the document model.  cached for use. */
	private Visualization model = null;

	/** a selection state.  if unset, we assume an action. otherwise, we run to calculate the action. */
	private ParentPanel selection = null;

	/**
	 * create a select contour command - doesn't restore a selection.
	 */
	public SelectContourCommand(Contour contour) {
		Asserts.assertWithMessage(contour != null, "Null contour passed into SelectContourCommand");
		this.contour = contour;
		// The canvas and project are captured at construction.
		view = MainFrame.getCanvas();
		model = MainFrame.getProject();
	}

	/**
	 * private constructor for creating select contour commands
	 *
	 * @param nodeid - the id of the node to "select the contour of".
	 */
	private SelectContourCommand(int nodeid) {
		// The contour is looked up by node id in the current project's histogram. A null result
		// fails the assertion in the delegated constructor.
		this(MainFrame.getProject().getHistogram().getGroup(nodeid));
	}

	/**
	 * create a select contour operation paired with a selection state
	 * to restore.
	 *
	 * @param s - the result of the action of running this commannd
	 */
	public SelectContourCommand(int nodeid, ParentPanel s) {
		this(nodeid);
		// selection is set after the chained constructor. execute then reuses this state instead of
		// adding a new history entry.
		selection = s;
	}

	/**
	 * select the contour and run the query subtask.
	 */
	@Override
	public final void execute() {
		// The tracker is required, and update relies on the interest 8 registration made below.
		Asserts.assertWithMessage(tracker != null, "SelectContourCommand - ProgressItem null");

		/* identify the selected set in the UI */
		if (persistent)
			MainFrame.openFile(Messages.getMessages().getString("Selecting_contour..."));

		/* add the contour to our status tracker so it will be drawn
         * in the next refresh.
         */
		model.getStatusTracker().selectItem(contour);
		tracker.advance(0.2);

		/* if we've got no state to restore, just assume that
        * this is the user's starting action.
        */
		if (selection == null) {
			// With no state supplied, a new history entry is built for the contour's node and
			// added to the cache, and the detail view is cleared. A supplied state adds nothing to
			// the history.
			selection = new ParentPanel(new NodeQueryState(contour.getUid()));
			selection.setDisplayMode(0);
			model.getCache().select(selection);

			/* null out any open detail view */
			model.setFilter(null);
		}

		/* queue up the selection task */
		selectTask = new ImplicitQueryCommand(contour, view.getZoomLevel());
		// The subtask runs non-persistent on 0.6 of the progress. With this command's own two 0.2
		// steps, that makes 1.0.
		selectTask.setPersistent(false);
		selectTask.tracker = tracker.createChild(0.6);
		// The subtask is started directly, not queued.
		selectTask.execute();

		/* all done, wait for return */
		tracker.addObserver(this, 8);

		/* if we're a top level command, update the gui */
		if (persistent)
			MainFrame.getInstance().render();
		// Completing the tracker does not end the command. The rest of the work waits for interest
		// 8 in update.
		tracker.advance(0.2);
		tracker.complete();
	}

	@Override
	public final void unexecute() {

	}

	/**
	 * premature termination of this operation involves cancelling
	 * the subtask and completing the progress indicator.
	 */
	@Override
	public final synchronized void cancel() {
		// Must only run after execute, since selectTask is set nowhere else.
		tracker.removeObserver(this);
		tracker.complete();
		selectTask.cancel();
	}

	@Override
	public final boolean blocks(Command a) {
		Asserts.assertWithMessage(a != null, null);

		// Selection commands and UnselectAction wait while this command is active.
		if ((a instanceof SelectClumpCommand)
			|| (a instanceof SelectContourCommand)
			|| (a instanceof SelectDocumentCommand)
			|| (a instanceof SelectQueryCircleCommand)
			|| (a instanceof UnselectAction)) {
			return true;
		}
		return false;
	}

	/**
	 * Answer the name of this command.
	 */
	@Override
	public final String getName() {
		return Messages.getMessages().getString("Select_Contour");
	}

	/**
	 * Return false since this command is not undoable.
	 */
	@Override
	public final boolean isUndoable() {
		return false;
	}

	/**
	 * called when we're done with the given action
	 */
	public final synchronized void update(int interest, Object payload) {

		// Any interest other than 8 is ignored.
		if (interest == 8) {
			tracker.removeObserver(this);

			/* transfer the result set and pass along an update */
			NodeQueryState queryState = (NodeQueryState)selection.getContext();
			queryState.loadIds(model.getLayout());
			// An empty list of linked documents falls back to the documents in the contour. If both
			// are empty, the current document and filter stay unchanged.
			int[] selectedIds = model.getLayout().getPrimaryList().getIds();
			if (selectedIds.length == 0)
				selectedIds = model.getLayout().getSecondaryList().getIds();

			/* select the first document for display. */
			if (selectedIds.length > 0) {
				selection.setCurrentDoc(selectedIds[0]);

				/* display this document */
				model.setFilter(model.getRenderer().getLabel(selectedIds[0]));
			}

			/* clean up and notify the main interface */
			if (persistent) {
				// Only a persistent command removes itself from the queue and updates the UI here.
				CommandQueue.getInstance().removeCommand(this);
				MainFrame.openFile(Messages.getMessages().getString("Contour_selection_complete."));
				MainFrame.closeFramework();
				MainFrame.getInstance().render();
			}
		}
	}


}
