package com.velvalix.publisher.command;

import com.velvalix.publisher.selection.IdArrayRequest;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.Asserts;

/**
 * Modified SwitchContextCommand for the Publisher.
 */
public final class SwitchContextCommand extends com.velvalix.shared.command.SwitchContextCommand 
{
    private MapPublisher context = null;
    
	/**
     * Constructor for the Publisher's SwitchContextCommand. The command always
     * switches to the selection context.
     * 
     * @param mode 	not used.
     */
    public SwitchContextCommand(int mode) 
    {
        // The constructor argument is ignored and 5 is always passed.
        super(5); // selection context
        context = (MapPublisher)workspace;
    }
    
    /**
     * For mode 5, this rebuilds the browser state from the current selection ids instead of
     * running the inherited switch.
     */
    @Override
    public final void execute() 
    {
        if (mode != 5)
            super.execute();
        else
        {
            // The tracker must be set before execute, because it is advanced and completed below.
            Asserts.assertWithMessage(getTracker() != null, 
                    "PublisherSwitchContextCommand - ProgressItem null");     
            
            getTracker().advance(0.2);
            SelectionTracker selTracker = context.getSelection2();
            
            int[] selection = selTracker.getSelectedIds();
	        IdArrayRequest request = new IdArrayRequest(selection);
	        
	        ParentPanel newState = new ParentPanel(request);
	        newState.setDisplayMode(0);
	                
	        // The state built from the selected ids becomes the cache's selection, and the
	        // document filter is cleared.
	        workspace.getCache().select(newState);                
            workspace.setFilter((Document) null);	            
                    	
			getTracker().advance(0.4);            
            
            // render the result if already interactive
            if (isPersistent()) 
            {
                // Only a persistent command sets the document and renders. A non-persistent one
                // only completes its tracker.
                MainFrame.getInstance().setDocument(getTracker().createChild(0.4));                
            	getTracker().addObserver(this, 8);
            	MainFrame.getInstance().render();            	
            }

	        // Completed in both cases, whether or not rendering was started.
	        getTracker().complete();
        }
    }
}
