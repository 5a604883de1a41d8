/*
 * Moves the project summary to the labels page with the given number. A persistent command also
 * re-renders and removes itself from the queue. cancel only sets a flag, which execute checks
 * before doing anything. The name appends the page number to a localized prefix.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

public final class TopTenPageAction extends Command {
	private int pageNumber;
	private boolean cancelled;

	public TopTenPageAction(int page) {
		pageNumber = page;
	}

	@Override
	public final void execute() {
		if (cancelled) {
			return;
		}
		Visualization project = MainFrame.getProject();
		// The page number goes straight to getLabels().getPage with no range check here.
		project.getSummary().setCurrent(project.getLabels().getPage(pageNumber));
		if (persistent) {
			MainFrame.getInstance().render();
			CommandQueue.getInstance().removeCommand(this);
		}
		// The tracker is finished whether or not the command is persistent, but not when execute
		// returns early after cancel.
		if (tracker != null) {
			tracker.complete();
		}
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
		cancelled = true;
	}

	@Override
	public final boolean blocks(Command command) {
		Asserts.assertWithMessage(command != null, null);
		return false;
	}

	@Override
	public final String getName() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(Messages.getMessages().getString("Set_Top_Ten_Page_"));
		buffer.append(pageNumber);
		return buffer.toString();
	}

	@Override
	public final boolean isUndoable() {
		return false;
	}
}
