/*
 * Selects an alert document in the project as one command. On execute it shows a status message
 * and moves the tracker to 0.33. The first time, if the alert has indexes, it also builds an
 * inactive browser state from the alert's ids and makes it current, with the document filter
 * cleared. It then selects the alert, moves the tracker to 0.67, registers itself for code 8 and
 * completes the tracker. update removes the command from the queue when code 8 arrives.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.DocumentSelection;
import com.velvalix.shared.model.IdSourceArray;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class AlertSelectionAction extends Command implements RowUpdateListener {
	private ItemDescriptor alert = null;
	private boolean cancelled = true;
	private Visualization selection = null;
	private ParentPanel selectionItem = null;
	private static boolean running = false;

	/**
	 * The project is captured here, so the browser state and filter at execute go to the project
	 * current at construction.
	 */
	private AlertSelectionAction(ItemDescriptor alert, ParentPanel item) {
		this.alert = alert;
		this.selection = MainFrame.getProject();
		this.selectionItem = null;
		cancelled = true;
	}

	/**
	 * Delegates to the private constructor with no panel.
	 */
	public AlertSelectionAction(ItemDescriptor alert, boolean replace) {
		// selectionItem starts as null, so the first execute builds the browser state.
		this(alert, (ParentPanel) null);
		cancelled = true;
	}

	@Override
	public final void execute() {
		// A tracker is required; both execute and cancel use it without a null check.
		Asserts.assertCondition(tracker != null);
		MainFrame.openFile(Messages.getMessages().getString("Selecting_alert..."));
		tracker.advance(0.33);
		// Needs at least one index, and runs once per instance, because selectionItem stays set
		// after the first pass; a second execute on the same object skips this block.
		if (alert.getIndexCount() > 0 && selectionItem == null) {
			selectionItem = new ParentPanel(new IdSourceArray(alert));
			selectionItem.setActive(false);
			selection.getCache().select(selectionItem);
			selection.setFilter((Document) null);
		}
		DocumentSelection sel;
		(sel = MainFrame.getProject().getSelection()).selectDocument(alert);
		tracker.advance(0.67);
		// Registered before finish; update removes the command on code 8.
		tracker.addObserver(this, 8);
		tracker.complete();
	}

	/**
	 * Every code other than 8 is ignored.
	 */
	public final void update(int code, Object data) {
		if (code == 8) {
			CommandQueue.getInstance().removeCommand(this);
		}
	}

	@Override
	public final void unexecute() {
		// Only re-renders; the alert stays selected, in line with isUndoable returning false.
		MainFrame.getInstance().render();
	}

	@Override
	public final void cancel() {
		// Like execute, this uses the tracker without a null check, so a tracker must be set
		// before cancel.
		tracker.complete();
		MainFrame.getInstance().resumeRendering(false);
	}

	@Override
	public final boolean blocks(Command command) {
		// True for any other AlertSelectionAction and false for every other command type.
		if (command instanceof AlertSelectionAction) {
			return true;
		}
		return false;
	}

	@Override
	public final String getName() {
		return Messages.getMessages().getString("Alert_Selection");
	}

	@Override
	public final boolean isUndoable() {
		return false;
	}
}
