package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.PairSource;
import com.velvalix.shared.ui2.Asserts;

public final class ShowTopicIndexAction extends Command {
	private PairSource topicIndex;
	private boolean cancelled;

	public ShowTopicIndexAction(PairSource index) {
		topicIndex = index;
	}

	@Override
	public final void execute() {
		// Once cancelled, execute does nothing even if it runs later.
		if (cancelled) {
			return;
		}
		MainFrame.getProject().getSummary().setCurrent(topicIndex);
		// Only persistent commands redraw and leave the queue here; others stay queued.
		if (persistent) {
			MainFrame.getInstance().render();
			CommandQueue.getInstance().removeCommand(this);
		}
		tracker.complete();
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
		// Only sets the flag, so it works only if execute has not yet run.
		cancelled = true;
	}

	@Override
	public final boolean blocks(Command command) {
		Asserts.assertWithMessage(command != null, null);
		return false;
	}

	@Override
	public final String getName() {
		return new String(Messages.getMessages().getString("Show_Topic_Index"));
	}

	@Override
	public final boolean isUndoable() {
		return false;
	}
}
