package com.velvalix.shared.command;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ComponentHolder;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.GroupProperties;
import com.velvalix.shared.ui2.Asserts;

/**
 * command to change the combination mode of the selected groups.
 */
public final class ChangeGroupCombinationModeCommand extends Command {
	private Object savedSelection = null;
	private Object savedTopSelection = null;
	private Object savedGroups = null;
	private int mode = 0;
	private boolean retain = false;
	private Visualization documentModel = null;
	private GroupCollection groupModel = null;

	/**
	 * create a command to switch the data model to the given combination mode.
	 */
	public ChangeGroupCombinationModeCommand(int inmode, boolean inretain) {
		/* just in case.. */
		Asserts.assertWithMessage(inmode >= 0
							 && inmode <= 3,
								 "Bad mode sent to ChangeGroupCombinationModeCommand.init<>");
		// Modes 0 to 3 are single, intersection, union and difference, matching the switches in
		// execute and getName.
		mode = inmode;
		retain = inretain;
		// The project and its data source are captured when the command is built, not when it
		// runs.
		documentModel = MainFrame.getProject();
		groupModel = documentModel.getDataSource();
	}

	@Override
	public final void execute() {
		// The tracker is required for the progress steps below.
		Asserts.assertCondition(tracker != null);

		/* update the ui */
		MainFrame.openFile(Messages.getMessages().getString("Changing_combination_mode..."));
		tracker.advance(0.3);

		/* save the current state of things */
		savedGroups = groupModel.saveState();
		// The group, selection and layout states are all saved before setCombinationMode changes
		// anything. unexecute restores exactly these three.
		savedSelection = documentModel.getStatusTracker().saveState();
		savedTopSelection = documentModel.getLayout().saveState();

		documentModel.getTopDocuments().clearIds();

		/* update the combination mode */
		groupModel.setCombinationMode(mode, retain);

		/* update the user interface progress text */
		switch (mode) {
			case 0:
				MainFrame.openFile(Messages.getMessages().getString("Calculating_group_documents..."));
				break;
			case 1:
				MainFrame.openFile(Messages.getMessages().getString("Calculating_group_intersection..."));
				break;
			case 2:
				MainFrame.openFile(Messages.getMessages().getString("Calculating_union..."));
				break;
			case 3:
				MainFrame.openFile(Messages.getMessages().getString("Calculating_difference..."));
				break;
		}
		tracker.advance(0.2);

		/* add the new state to the state history */
		int[] viewids = groupModel.getIds();
		// The history entry records the selected ids, mode and flag as read back after the change.
		ComponentHolder combstate = new ComponentHolder(groupModel.getSelectedIds(), groupModel.getCombinationMode(), groupModel.isCombinationFlag());

		ParentPanel state = new ParentPanel(combstate);
		state.setDisplayMode(0);
		state.setActive(false);
		// With ids, the first one becomes the current and displayed document. Null or empty ids
		// clear the detail filter.
		if ((viewids != null) && (viewids.length > 0)) {
			state.setCurrentDoc(viewids[0]);
			documentModel.setFilter(documentModel.getRenderer().getLabel(viewids[0]));
		} else
			documentModel.setFilter(null);
		documentModel.getCache().select(state);

		/* set the top documents to the group documents. */
		if (viewids != null) {
			// An empty but non-null id array still replaces the top documents. Only null leaves
			// them as they were.
			MainFrame.openFile(Messages.getMessages().getString("Setting_top_documents..."));
			tracker.advance(0.2);
			documentModel.setTopDocuments(viewids);
			if (GroupSelectCommand.isSecondaryFilter()) {
			}
		} else {
			MainFrame.openFile(Messages.getMessages().getString("Setting_top_documents_to_base_documents..."));
			tracker.advance(0.2);
		}

        /* update the framework */
		if (persistent) {
			// Only a persistent command pushes the tracker to the frame and renders.
			MainFrame.getInstance().setDocument(tracker);
			MainFrame.getInstance().render();
		}

		/* save the options persistently */
		GroupProperties opts = Application.getPreferenceData().getGroupProperties();
		// The retain flag is saved as the colorize setting, and the mode is saved by name rather
		// than by number.
		opts.setColorizeMode(retain);
		switch (mode) {
			case 0:
				opts.setCombinationMode("Single");
				break;
			case 1:
				opts.setCombinationMode("Intersection");
				break;
			case 2:
				opts.setCombinationMode("Union");
				break;
			case 3:
				opts.setCombinationMode("Difference");
				break;
			default:
				Asserts.assertCondition(false);
		}

		/* close the opening status bar and clean up */
		CommandQueue.getInstance().removeCommand(this);
		tracker.complete();
	}

	/**
	 * restore the group, selection and layout states saved before the
	 * mode change.
	 */
	@Override
	public final void unexecute() {
		/* restore. */
		groupModel.restoreState(savedGroups);

		documentModel.getStatusTracker().setSelection(savedSelection);
		documentModel.getLayout().restoreState(savedTopSelection);

		// Restores the three saved states. A persistent command also renders the result.
		if (persistent)
			MainFrame.getInstance().render();
	}

	@Override
	public final void cancel() {
		System.out.println("ChangeGroupCombinationModeCommand::cancel not implemented");
		// Cancel only completes the tracker. Changes already made to the models are left in place.
		tracker.complete();
	}

	@Override
	public final boolean blocks(Command a) {
		return false;
	}

	@Override
	public final String getName() {
		switch (mode) {
			case 0:
				return Messages.getMessages().getString("Switch_to_single_group_selection");
			case 1:
				return Messages.getMessages().getString("Switch_to_group_intersection_mode");
			case 2:
				return Messages.getMessages().getString("Switch_to_group_union_mode");
			case 3:
				return Messages.getMessages().getString("Switch_to_group_difference_mode");
			default:
				Asserts.assertCondition(false);
				return Messages.getMessages().getString("Bad_mode_somehow");
		}
	}

	@Override
	public final boolean isUndoable() {
		// Undo is offered only for persistent commands, which unexecute can roll back from the saved
		// states.
		return persistent;
	}
}
