package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Selects current topic list
 */
public final class TopicsTask extends Command implements RowUpdateListener {
	private ImplicitQueryCommand topicWorker; //worker used to select topics


	@Override
	public final boolean equals(Object m)
	{
		return super.equals(m);
	}

	/**
	 * Runs a topic query for the current selection and reports progress.
	 */
	@Override
	public final void execute() {
		topicWorker = new ImplicitQueryCommand(null, MainFrame.getProject().getLayout().getAnchor(), MainFrame.getCanvas().getZoomLevel());

		topicWorker.setSelectedIds((int[]) null);

		if (tracker != null){
			// The worker reports through a 0.8 child, and this command advances the remaining 0.2
			// itself.
			topicWorker.tracker = tracker.createChild(0.8);
		}

        this.topicWorker.execute();

		if (tracker != null){
			tracker.advance(0.2);
			tracker.addObserver(this, 8);
			tracker.complete();
			// With a tracker, queue removal waits for update to receive event 8. Without one, the
			// command is removed right here.
			return;
		}
		CommandQueue.getInstance().removeCommand(this);
	}

	/**
	 * Has no effect.
	 */
	@Override
	public final void unexecute(){
		}

	/**
	 * Removes this command from the queue once the progress item reports it.
	 */
	public final void update(int flags, Object obj){
	  // Other flag values are ignored.
	  if (flags==8){
		 CommandQueue.getInstance().removeCommand(this);
     }
  }

	/**
	 * Completes the progress item, if any.
	 */
	@Override
	public final void cancel(){
		if (tracker != null){
			tracker.complete();
		}
	}

	/**
	 * Returns true if m is any kind of select command.
	 */
	@Override
	public final boolean blocks(Command m)
	{
		// m must not be null.
		Asserts.assertWithMessage(m != null, null);
		// Another TopicsTask is blocked as well.
		if (m instanceof SelectClumpCommand
    		|| m instanceof SelectContourCommand
    		|| m instanceof SelectDocumentCommand
    		|| m instanceof TopicsTask
    		|| m instanceof SelectSummaryTopicCommand
    		|| m instanceof LoadMapCommand
    		){
			return true;
		}
		return false;
	}


	/**
	 * Returns a descriptive name for this command.
	 */
	@Override
	public final String getName()
	{
		return Messages.getMessages().getString("Select_Topics");
	}

    /**
	 * Returns true if this command can appear on the undo stack.
	 * @return true
	 */
	@Override
	public final boolean isUndoable(){
		return true;
	}
}
