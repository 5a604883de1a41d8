/*
 * Clears the project's selection. It resets the status tracker and clears the layout. For context
 * modes 1, 2 and 4 it replaces the current browser state with an empty one in the same mode. It
 * then drops the document filter. Progress goes to 0.3, then 0.7, then complete, whenever a
 * tracker exists. Status messages, queue removal and rendering happen only for persistent
 * commands.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.EmptyChildProvider;
import com.velvalix.shared.model.DocBrowserHistory;

public final class UnselectAction extends Command {
	@Override
	public final void execute() {
		if (tracker != null) {
			tracker.advance(0.3);
		}
		if (persistent) {
			MainFrame.openFile(Messages.getMessages().getString("Clearing_selection..."));
		}
		MainFrame.getProject().getStatusTracker().reset();
		MainFrame.getProject().getLayout().clear3();
		DocBrowserHistory cache = MainFrame.getProject().getCache();
		ParentPanel state;
		if ((state = (ParentPanel) cache.current()) != null) {
			int mode;
			// Any mode other than 1, 2 or 4, or an empty history, leaves the current browser state
			// as it is.
			switch ((mode = state.getContextMode())) {
			default:
				break;
			case 1:
			case 2:
			case 4:
				ParentPanel newState;
				(newState = new ParentPanel(new EmptyChildProvider(mode))).setActive(false);
				cache.select(newState);
				break;
			}
		}
		MainFrame.getProject().setFilter((Document) null);
		if (tracker != null) {
			tracker.advance(0.7);
		}
		if (persistent) {
			// The command is removed before the completion message and render, so it is out of the
			// queue by the time the display refreshes.
			CommandQueue.getInstance().removeCommand(this);
			MainFrame.openFile(Messages.getMessages().getString("Unselect_complete."));
			MainFrame.getInstance().render();
		}
		if (tracker != null) {
			tracker.complete();
		}
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final boolean blocks(Command command) {
		return false;
	}

	@Override
	public final String getName() {
		return new String(Messages.getMessages().getString("Unselect"));
	}

	@Override
	public final boolean isUndoable() {
		return false;
	}
}
