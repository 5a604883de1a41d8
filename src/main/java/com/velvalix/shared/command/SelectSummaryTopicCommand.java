package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * select a summary topic.
 */
public final class SelectSummaryTopicCommand extends Command implements RowUpdateListener {

	/** add equals to make it easier to identify redos and undos */
	@Override
	public final boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * run a query subtask with no selected ids.
	 */
	@Override
	public final void execute() {

		// The subtask gets a null document, zoom level 0 and null selected ids.
		ImplicitQueryCommand cmd = new ImplicitQueryCommand((Document)null, 0);
		cmd.setSelectedIds((int[])null);
		// With a tracker: 0.3, plus 0.6 for the subtask, plus 0.1 makes 1.0. The command then
		// stays queued until update receives interest 8.
		if (tracker != null)
			tracker.advance(0.3);

		if (tracker != null)
			cmd.tracker = tracker.createChild(0.6);

		cmd.execute();
		if (tracker != null) {
			tracker.advance(0.1);
			tracker.addObserver(this, 8);  /* mark the command as pending at start completion */
			tracker.complete();
			return;
		}
		// Without a tracker, nothing registers for interest 8, so the command removes itself here.
		CommandQueue.getInstance().removeCommand(this);
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
		/* nothing currently implemented. */
	}

	/** determine if this command blocks the given command */
	@Override
	public final boolean blocks(Command a) {
		Asserts.assertWithMessage(a != null, null);
		// Selection, topic and map-loading commands wait while this command is active.
		if ((a instanceof SelectClumpCommand)
			|| (a instanceof SelectContourCommand)
			|| (a instanceof SelectDocumentCommand)
			|| (a instanceof TopicsTask)
			|| (a instanceof SelectSummaryTopicCommand)
			|| (a instanceof LoadMapCommand)) {
			return true;
		}
		return false;
	}

	/**
	 * Answer the name of this command.
	 */
	@Override
	public final String getName() {
		return Messages.getMessages().getString("Select_SummaryTopic");
	}

	/**
	 * select a topic is undoable
	 */
	@Override
	public final boolean isUndoable() {
		return true;
	}

	/** we get an update when we're completed */
	public final void update(int interest, Object payload) {
		if (interest == 8) {
			CommandQueue.getInstance().removeCommand(this);
		}
	}
}
