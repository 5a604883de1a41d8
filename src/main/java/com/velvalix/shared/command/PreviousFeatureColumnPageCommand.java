package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;

/**
 * command to advance to the previous feature column page
 */
public final class PreviousFeatureColumnPageCommand extends Command {

	@Override
	public final void execute() {

		/* reset the explorable object page */
		final Visualization model = MainFrame.getProject();
		// The page change must come before the render, because the column heights it changes
		// affect layout.
		model.getSummary().undo();

		/* refresh to account for changing column heights */
		MainFrame.getInstance().render();

		/* kill ourself. */
		CommandQueue.getInstance().removeCommand(this);
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
	}

	/** determine if this command blocks the given command */
	@Override
	public final boolean blocks(Command a) {
		Asserts.assertWithMessage(a != null, null);
		// Blocks every command.
		return true;
	}

	/**
	 * Answer the name of this command.
	 */
	@Override
	public final String getName() {
		return Messages.getMessages().getString("Previous_Feature_Column_Page");
	}

	/**
	 * Return false since this command is not undoable.
	 */
	@Override
	public final boolean isUndoable() {
		return false;
	}
}
