/*
 * SaveItemCommand for a DocGroup saved through the project's data source; when constructed as
 * newly created, it selects the group after saving and before the inherited onSaved runs.
 */
package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.command.SaveItemCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

/**
 * DataItem for managing groups.
 */
public final class GroupDataItem extends SaveItemCommand 
{
    private DocGroup group;
    
    public GroupDataItem(DocGroup group) 
    {
        this(group, false);        
    }
    
    public GroupDataItem(DocGroup group, boolean declareAsCreated) 
    {
        super(group, MainFrame.getProject().getDataSource());
        
        // Only a created group is kept, so onSaved selects nothing for an existing one.
        if (declareAsCreated)
            this.group = group;
    }
    
	@Override
	public final String getItemLabel() 
	{		
		return Messages.getMessages().getString("Groups_data_item_name");
	}	
	
    @Override
    public final void onSaved() 
    {
    	// select the group if it was declared as newly created
    	if (group != null)
    	{
	    	// The selection runs synchronously, non-persistent, on a child tracker weighted 0.2 of
	    	// this command's tracker.
	    	GroupSelectCommand selectCommand = new GroupSelectCommand(group, true, true);
	    	selectCommand.setPersistent(false);	    	
	    	selectCommand.setTracker(getTracker().createChild(0.2));	    	
	    	selectCommand.execute();	    
    	}    	
    	
        super.onSaved();
    }
}
