package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.CombinedQueryState;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.ArrayList;

/**
 * select an arbitrary clump of documents
 */
public final class SelectClumpCommand extends Command implements RowUpdateListener {
	/** the documents to select.  used for the duration of this command.  there's a nonzero
         * chance this is a large object, so if you're worried about memory during your task,
         * watch out.
         */
	private int[] documentIds;

	/** the subtask performing the work. */
	private ImplicitQueryCommand selectTask = null;

	/** the current viewable area */
	private TileViewport view = null;

	/** the document model.  cached for use. */
	private Visualization model = null;

	/** a selection state.  if unset, we assume an action. otherwise, we run to calculate the action. */
	private ParentPanel selection = null;

	/**
	 * create a select command - doesn't restore the selection.
	 */
	public SelectClumpCommand(ArrayList documents) {
		// Every element must be a Document, or the cast below throws ClassCastException. An empty
		// list gives an empty id array.
		Asserts.assertWithMessage(documents != null, "Null documents passed into SelectClumpCommand");

		/* copy the document ids to an array */
		documentIds = new int[documents.size()];
		// Ids are copied in list order, and execute treats the first one as the document to show.
		for (int i = 0; i < documents.size(); i++)
			documentIds[i] = ((Document)documents.get(i)).getUid();

		/* cache commonly accessed values */
		view = MainFrame.getCanvas();
		model = MainFrame.getProject();
	}

	/**
	 * private constructor for creating select clump commands
	 */
	private SelectClumpCommand(int[] ids) {
		Asserts.assertWithMessage(ids != null, "Null document IDs passed into SelectClumpCommand");
		// The array is kept by reference, not copied.
		documentIds = ids;

		/* cache commonly accessed values */
		view = MainFrame.getCanvas();
		model = MainFrame.getProject();
	}

	/**
	 * create a select command - in this case, one that also provides
	 * restored state for use in the selection history.
	 *
	 * @param s - the result of the action of running this commannd
	 */
	public SelectClumpCommand(int[] docids, ParentPanel s) {
		this(docids);
		// selection is set after the chained constructor, so execute reuses it instead of adding a
		// history entry.
		selection = s;
	}

	/** add equals to make it easier to identify redos and undos */
	@Override
	public final boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * select the documents and run the query subtask.
	 */
	@Override
	public final void execute() {
		// The tracker is required, and update relies on the interest 8 registration made below.
		Asserts.assertWithMessage(tracker != null, "SelectClumpCommand - ProgressItem null");

		/* identify the selected set in the UI */
		if (persistent)
			MainFrame.openFile(Messages.getMessages().getString("Selecting_clump..."));

		/* add the documents selected to our status tracker so it will be drawn
                * in the next refresh.
                */
		model.getStatusTracker().selectIndices(documentIds);
		tracker.advance(0.2);

		/* if we've got no state to restore, just assume that
                * this is the user's starting action.
                */
		if (selection == null) {
			// This branch reads documentIds[0], so a fresh selection needs at least one id, or it
			// throws ArrayIndexOutOfBoundsException.
			selection = new ParentPanel(new CombinedQueryState(documentIds));
			selection.setDisplayMode(0);
			// Render ids are set only when a new state is created. A supplied state leaves them
			// unchanged.
			model.getRenderer().fetchUncached(documentIds);
			selection.setCurrentDoc(documentIds[0]);
			model.getCache().select(selection);

			/* show the first document */
			model.setFilter(model.getRenderer().getLabel(documentIds[0]));
		}

		/* queue up the selection task */
		selectTask = new ImplicitQueryCommand(documentIds, view.getZoomLevel());
		// The subtask runs non-persistent on 0.6 of the progress. The two 0.2 steps around it make
		// 1.0.
		selectTask.setPersistent(false);
		selectTask.tracker = tracker.createChild(0.6);
		selectTask.execute();

		/* all done, wait for return */
		tracker.addObserver(this, 8);

		/* if we're a top level command, update the gui */
		if (persistent)
			MainFrame.getInstance().render();
		// Completing the tracker does not end the command. The rest waits for interest 8 in
		// update.
		tracker.advance(0.2);
		tracker.complete();
	}

	/** This command doesn't pause */
	@Override
	public final void unexecute() {

	}

	/** premature termination */
	@Override
	public final void cancel() {
		// Requires that a tracker was set before cancel is called.
		tracker.removeObserver(this);
		tracker.complete();
	}

	/** determine if this command blocks the given command */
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
		return Messages.getMessages().getString("Select_Clump");
	}

	/** clumps aren't undoable */
	@Override
	public final boolean isUndoable() {
		return false;
	}

	/** called when we're done with the given action */
	public final void update(int interest, Object payload) {
		// The cast requires the selection context to be a CombinedQueryState. A supplied state
		// with another context fails here.
		if (interest == 8) {

			/* transfer the result set and pass along an update */
			CombinedQueryState queryState = (CombinedQueryState)selection.getContext();
			queryState.loadIds(model.getLayout());

			/* detach from the progress tracker */
			tracker.removeObserver(this);

			/* clean up and notify */
			if (persistent) {
				// Only a persistent command removes itself from the queue and updates the UI.
				CommandQueue.getInstance().removeCommand(this);
				MainFrame.getInstance().render();
				MainFrame.openFile(Messages.getMessages().getString("Clump_selection_complete."));
				MainFrame.closeFramework();
			}
		}
	}
}
