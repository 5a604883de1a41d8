package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.EmptyChildProvider;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Selects a time slice, or clears the time slice selection, and refreshes
 * the visualization.
 */
public final class TimeSliceTask extends Command implements RowUpdateListener {
	private int savedSelection = -1;
	private Object savedState1 = null;
	private Object savedState2 = null;
	private Object savedState3 = null;
	private int timeSlice = -1;
	private Visualization model = null; // the model which contains the view, cache and data

	/**
	 * Constructor.
	 * @param TimeSlice The index of the time slice to select, or -1 to clear the selection.
	 */

	public TimeSliceTask(int TimeSlice) {
		this.timeSlice = TimeSlice;
		model = MainFrame.getProject();
	}

	/**
	 * Selects the given time slice, or clears the selection if it is null.
	 *
	 */
	public TimeSliceTask(TimeSlice slice) {
		// A null slice maps to -1, which clears the selection.
		this(slice == null ? -1 : slice.getUid());
	}

  /**
   * Saves the current state, resets the browser state and selects the time
   * slice or clears the time slice selection.
   */
  @Override
  public final void execute(){
		// The selection and the three states are captured before anything changes, so unexecute can
		// restore them.
		savedSelection = model.getTiles().getShortName();
		savedState1 = model.getStatusTracker().saveState();
  	savedState2 = model.getLayout().saveState();
  	savedState3 = model.getDataSource().saveState();

  	if (tracker != null){
  		tracker.advance(0.4);
  	}

		if (timeSlice != -1){
			MainFrame.getMessages().setLabel(Messages.getMessages().getString("Selecting_time_slice..."));
		}
		else{
			MainFrame.getMessages().setLabel(Messages.getMessages().getString("Clearing_time_slice_selection..."));
		}

		// Status tracker, data source and layout are suspended before the browser state and the
		// time slice selection change.
		model.getStatusTracker().clear2();
		model.getDataSource().scheduleCleanup();
		model.getLayout().clear3();

		DocBrowserHistory browserState = model.getCache();

		//save the currentdisplaymode
	  	ParentPanel docState = (ParentPanel) browserState.current();
       	// Only a state that shows a real context is replaced. The new state is inactive and has an
       	// empty context, keeps the context mode and display mode, and the document filter is
       	// cleared.
       	if (docState!=null && !(docState.getContext() instanceof EmptyChildProvider) ){
       		int  contextMode;
			if (docState!=null){
				contextMode =docState.getContextMode();
			}
			else{
				contextMode  = 1;
			}

       		ParentPanel newState= new ParentPanel(new EmptyChildProvider(contextMode) );
          	newState.setActive(false);
			if (docState!=null){
				newState.setDisplayMode(docState.getDisplayMode());
			}
			else{
				newState.setDisplayMode(0);
			}
			browserState.select( newState );
            model.setFilter((Document) null);
		}

    TimeSliceCollection timeSlices = model.getTiles();
    timeSlices.getShortName();
    // update asserts this same event value when the source is a TimeSlice.
    timeSlices.addObserver(this, 1048576);
    if (timeSlice != -1){
			model.getTiles().selectTimeSlice(timeSlice);
		}
		else{
			model.getTiles().scheduleCleanup();
		}
		if (tracker != null){
			tracker.advance(0.1);
		}
  }

  /**
	 * On a time slice update, refreshes the visualization and reports progress.
	 * On a progress item update, removes this command from the queue.
	 */
    public final void update(int event, Object source){
		// A TimeSlice source refreshes the view and completes progress. A ProgressItem source,
		// with the event value registered on the tracker above, finishes the command.
		if (source instanceof TimeSlice){
			Asserts.assertCondition(event == 1048576);

			model.getDataSource().update();

			MainFrame.getMessages().setLabel(Messages.getMessages().getString("Refreshing_visualization..."));
			MainFrame.getInstance().unloadViews();
			MainFrame.getInstance().markDirty();
			model.getTiles().removeObserver(this);
			if (persistent && tracker != null){
				MainFrame.getInstance().setDocument(tracker.createChild(0.3));
				// update asserts this same event value in its ProgressItem branch.
				tracker.addObserver(this, 8);
				MainFrame.getInstance().render();
			}
			if (tracker != null){
				tracker.complete();
			}
		}
		else if (source instanceof ProgressItem){
			Asserts.assertCondition(event == 8);
			CommandQueue.getInstance().removeCommand(this);
			tracker.removeObserver(this);
			MainFrame.openFile(Messages.getMessages().getString("TimeSlice_selection_complete."));
            MainFrame.closeFramework();	}
		else{
			Asserts.assertWithMessage(false, "Unknown source in update");
		}

	}

	/**
	 * Restores saved command states, cache, and view.
	 */
	@Override
	public final void unexecute(){
				// reset the time slice range...
		TimeSliceCollection timeSlices = model.getTiles();
		// oldIndex is kept so the view is refreshed only when the restore changes the selection.
		int oldIndex = timeSlices.getShortName();
		// Not subscribed again: update would refetch the groups on the connection thread after the
		// saved groups are active again, while another thread waits for their ids under the same lock.
		int newIndex = timeSlices.getShortName();
		// Reselects the saved slice only if it is still a valid index and differs from the current
		// one. Otherwise any current selection other than the saved one is cleared.
		if (savedSelection != -1 && timeSlices.isCached(savedSelection) && savedSelection != newIndex){
        	timeSlices.selectTimeSlice(savedSelection);
        }
        else if (newIndex != -1 && savedSelection != newIndex){
        	timeSlices.scheduleCleanup();
        }

        model.getLayout().restoreState(savedState2);
		model.getDataSource().restoreState(savedState3);

		model.getStatusTracker().setSelection(savedState1);
		// A refresh runs only when the selection index changed; render always runs.
		if (oldIndex != timeSlices.getShortName()){
			MainFrame.getInstance().unloadViews();
			MainFrame.getInstance().markDirty();
		}
    	MainFrame.getInstance().render();
	}

	/**
	 * Has no effect.
	 */
	@Override
	public final void cancel(){
	}

	/**
	 * Returns true when m is an instance of TimeSliceTask
	 */
	@Override
	public final boolean blocks(Command m){
		// Another time slice selection is blocked while this one is queued.
		if (m instanceof TimeSliceTask){
			return true;
		}
		return false;
	}

	/**
	 * Returns true if this command can appear on the undo stack.
	 */
	@Override
	public final boolean isUndoable(){
			return true;
	}

	/**
	 * Returns true when m is an instance of GroupSelectCommand or SelectTopicCommand.
	 */
	@Override
	public final boolean isCompatibleWith(Command m){
		if (m instanceof GroupSelectCommand || m instanceof SelectTopicCommand){
			return true;
		}
		return false;
	}

	/**
	 * Returns the name of this command.
	 */
	@Override
	public final String getName(){
		return Messages.getMessages().getString("Time_Slice_Selection");
	}
}
