/*
 * SaveItemCommand for time slices on the project's tiles; for a slice declared as created, onSaved
 * runs a TimeSliceTask on a child tracker and refreshes through TimeSliceRefreshListener when that
 * tracker reports completion.
 */
package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.command.SaveItemCommand;
import com.velvalix.shared.command.TimeSliceTask;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.model.TimeSlice;

import java.util.Vector;

public final class TimeSlicesDataItem extends SaveItemCommand
{
    private TimeSlice timeSlice;
    
    public TimeSlicesDataItem(TimeSlice timeSlice) 
    {
        this(timeSlice, false);        
    }  
    
    /**
     * Saves a batch; timeSlice stays null, so onSaved runs no task.
     */
    public TimeSlicesDataItem(Vector delegates)
    {
        super(delegates, MainFrame.getProject().getTiles());        
    }
    
    public TimeSlicesDataItem(TimeSlice slice, boolean declareAsCreated) 
    {
        super(slice, MainFrame.getProject().getTiles());
        
        if (declareAsCreated)
            this.timeSlice = slice;
    }
    
	@Override
	public final String getItemLabel() 
	{		
		return Messages.getMessages().getString("TimeSlices_data_item");
	}
	
    @Override
    public final void onSaved() 
    {
        if (timeSlice != null)
        {
	        TimeSliceTask task = new TimeSliceTask(timeSlice);	  
	        
	        task.setPersistent(false);
	        
	        ProgressItem progress = getTracker().createChild(0.3);
	        task.setTracker(progress);
	        // refresh the slices once the task has completed
	        progress.addObserver(new TimeSliceRefreshListener(this), 8);
	        task.execute();
        }
        
        // super.onSaved runs here right away, and for a created slice runs again from
        // refreshSlices once the task's tracker notifies the listener.
        super.onSaved();
    }
    
    public final void refreshSlices()
    {
    	super.onSaved();    	
    }
}
