/*
 * Redoes the project summary's last step, re-renders and removes itself from the queue, all in one
 * execute. It has no undo or cancel behavior. It blocks every other command, because blocks
 * returns true for any non-null command.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;

public final class NextColumnAction extends Command {
	@Override
	public final void execute() {
		MainFrame.getProject().getSummary().redo();
		MainFrame.getInstance().render();
		CommandQueue.getInstance().removeCommand(this);
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final boolean blocks(Command command) {
		Asserts.assertWithMessage(command != null, null);
		return true;
	}

	@Override
	public final String getName() {
		return new String(Messages.getMessages().getString("Next_Feature_Column_Page"));
	}

	@Override
	public final boolean isUndoable() {
		return false;
	}
}
