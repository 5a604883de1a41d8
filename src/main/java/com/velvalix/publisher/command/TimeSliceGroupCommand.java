/*
 * RemoveDataItemCommand that deletes one or more time slices from the project's tiles and, if any
 * deleted slice was flagged, rebuilds the views and data before the inherited refresh.
 */
package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.command.RemoveDataItemCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.Visualization;

/**
 * Command group which deletes time slices.
 */
public final class TimeSliceGroupCommand extends RemoveDataItemCommand
{	
    private boolean refreshRequired = false;
    
    public TimeSliceGroupCommand(TimeSlice timeSlice)
    {
        super(timeSlice, MainFrame.getProject().getTiles());                       
        refreshRequired = timeSlice.isFlagged();        
    }
    
    public TimeSliceGroupCommand(TimeSlice[] slices)
    {
        super(slices, MainFrame.getProject().getTiles());
        
        // One flagged slice is enough: among three slices where only the last is flagged,
        // refreshRequired ends true.
        for (int i = 0; i < slices.length; i++)
        {
            TimeSlice ths = (TimeSlice)slices[i];
            
            if (ths.isFlagged())
                refreshRequired = true;
        }
    }
    
	@Override
	public final String describeItem()
	{
		return Messages.getMessages().getString("TimeSlice");
	}
	
	@Override
	protected final void refreshFramework()
	{
	    if (refreshRequired)
	    {
			// Views are unloaded before the status tracker and data source are reset and the data
			// source updated, then the layout is cleared; super.refreshFramework runs in both
			// cases.
			MainFrame.getInstance().unloadViews();
			
			Visualization doc = MainFrame.getProject();
			doc.getStatusTracker().reset();			
			doc.getDataSource().reset();
			doc.getDataSource().update();
			doc.getLayout().clear3();
			
	    }	    

        super.refreshFramework();		
	}	
}
