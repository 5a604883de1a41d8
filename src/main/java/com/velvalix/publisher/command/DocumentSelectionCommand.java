package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.selection.IdArrayRequest;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Polygon;
import java.text.MessageFormat;
import java.util.ArrayList;

/** 
 * Selects or deselects documents in the selection model of a MapPublisher,
 * either from a list of documents or from an area.
 */
public final class DocumentSelectionCommand extends Command implements RowUpdateListener
{		
	private boolean selected = true;
	
	// empties the selection model before the change is applied
	private boolean clearSelection = false;
	
	/**
	 * The list constructors set documents and the area constructor sets area. With both null,
	 * execute only updates the state.
	 */
	private ArrayList documents = null;
	private int pageIndex = -1;	
	private int disclosures = -1;
	private Polygon area = null;
	
	private MapPublisher context = null;	
	
	private SelectionTracker selectionModel = null;
	
	/**
	 * When set, updateSelectionState does nothing, because newState from the caller stands for the
	 * result.
	 */
	private ParentPanel pendingRequest = null;
	
	// false when the selection state must not be updated after the change
	private boolean updateRequired = true;
	
	/**
	 * Selects or deselects all the items in documents ArrayList.
	 * 
	 * @param documents a list of documents to insert or remove from the selection set
	 * @param clearFirst	boolean telling to empty the selection model first	
	 * @param selected true if selected items must be added, false if removed
	 */
	public DocumentSelectionCommand(ArrayList documents, boolean clearFirst, boolean selected) 
	{
	    super();
	    this.documents = documents;
	    this.selected = selected;
	    
	    this.clearSelection = clearFirst;
	    context = (MapPublisher)MainFrame.getProject();			    
	    selectionModel = context.getSelection2();	    	    
	}	
	
	/**
	 * Constructor for responder-driven requests.
	 * 
	 * @param documents a list of documents to insert or remove from the selection set
	 * @param newState	the new ParentPanel that will result from this selection
	 */
	public DocumentSelectionCommand(ArrayList documents, ParentPanel newState) 
	{
		// Responder requests always replace the selection: it is cleared first and then the
		// documents are selected.
		this(documents, true, true);
		pendingRequest = newState;		
	}
	
	
	/**
	 * Constructor for requests that do not update the selection state. The selection
	 * model is never emptied first.
	 * 
	 * @param documents a list of documents to insert or remove from the selection set
	 * @param clearFirst	not used
	 * @param selected true if selected items must be added, false if removed
	 * @param emptySet not used
	 */
	public DocumentSelectionCommand(ArrayList documents, boolean clearFirst,
			boolean selected, boolean emptySet) 
	{
		// clearFirst and emptySet are ignored. The selection is never cleared and the state is
		// never updated.
		this(documents, false, selected);
		updateRequired = false;
	}
	
	
	/**
	 * Constructor for a geometrical document selection.
	 * 
	 * @param area		the area to be selected, typically a rectangle or circle
	 * @param pageIndex	not used; page 0 is always used
	 * @param disclosures	the current disclosures setting of the page
	 * @param clearFirst	boolean telling to empty the selection model first
	 * @param selected	true if adding to selection, false if removing
	 */
	public DocumentSelectionCommand(Polygon area, int pageIndex, int disclosures, 
			boolean clearFirst, boolean selected) 
	{
	    super();
	    Asserts.assertWithMessage(true, "ChangeSelectionCommand<iniy> Null area passed in");
	    // disclosures must be zero or more.
	    Asserts.assertWithMessage((disclosures >= 0), "ChangeSelectionCommand<init> Negative disclosures passed in");
	
	    this.area = area;
	    this.pageIndex = 0;	
	    this.disclosures = disclosures;
	    this.selected = selected;
	
	    clearSelection = clearFirst;
	    
	    context = (MapPublisher)MainFrame.getProject();
	    
		selectionModel = context.getSelection2();
	}
	

    @Override
    public final void execute()
    {
        // A tracker must be set before start, because it is advanced and completed below.
        Asserts.assertCondition(getTracker() != null);
        
        MainFrame.openFile(Messages.getMessages().getString("Selecting_documents"));
        getTracker().advance(0.3);
        
        MainFrame.openFile(Messages.getMessages().getString("Changing_selection_and_refreshing"));
        getTracker().advance(0.2);
        
        // Clearing comes before the change, so clearFirst with selected true replaces the
        // selection.
        if (clearSelection)
            selectionModel.clearSelection();
        
        if (documents != null)
        {
            // Registered before the change, so the selection model's notification reaches update,
            // which then sets the status line and the state.
            selectionModel.addObserver(this, 1);

        	if (selected)
            	selectionModel.selectIds(documents);
            else
            	selectionModel.deselectIds(documents);            
        }
        else if (area != null)
        {
            selectionModel.addObserver(this, 1);
        	
        	if (selected)
            	selectionModel.selectInPolygon(area, pageIndex, disclosures);
            else
            	selectionModel.deselectInPolygon(area, pageIndex, disclosures);            
        }
        else 
        {
			// With no documents and no area, no selection notification follows, so the state and
			// the view are refreshed here.
			updateSelectionState();
        	
        	MainFrame.getInstance().render();
        	
			MainFrame.openFile(Messages.getMessages().getString("No_documents_selected"));        	
        }
        
        getTracker().complete();	
        // The command leaves the queue here on every path. update then handles only the state and
        // the status line.
        CommandQueue.getInstance().removeCommand(this);
    }
    
    public final void update(int flags, Object anObject)
    {
        if (anObject instanceof SelectionTracker)
        {
            // Unregisters itself first, so later selection changes by other commands do not reach
            // this command.
            selectionModel.removeObserver(this);
            
			updateSelectionState();
			
			int count;
			// The status line shows the count. For example, three selected documents give the
			// n_documents_selected text with 3.
			if ( (count = selectionModel.size()) > 0)
			{
				MainFrame.openFile(MessageFormat.format(
						Messages.getMessages().getString("n_documents_selected"), Integer.valueOf(count)));            		            
			}		
			else
			{
				MainFrame.openFile(Messages.getMessages().getString("No_documents_selected"));
			}
			
			MainFrame.closeFramework();
        	
        	MainFrame.getInstance().render();            	
        	return;
        }
        
        // Other notifications matter only when flags is 8, and then the command is removed from
        // the queue.
        if (flags == 8)
        {	        
            CommandQueue.getInstance().removeCommand(this); // done, remove it     	        
        }
    }

    @Override
    public final void unexecute()
    {
        // Selection changes cannot be undone, so pausing only re-renders when the command is
        // persistent.
        if (isPersistent())
            MainFrame.getInstance().render();        
    }

    @Override
    public final void cancel()
    {
        // No null check is made, so a tracker must be set before cancel.
        getTracker().complete();
        MainFrame.getInstance().resumeRendering(false);
    }

    @Override
    public final boolean blocks(Command other)
    {
        // Never blocks other commands, whereas the mode and label edits block everything.
        return false;
    }
	
	@Override
	public final String getName() 
	{
		String name;
		
		if (selected)
			name = Messages.getMessages().getString("Document_Selection");
		else
			name = Messages.getMessages().getString("Document_UnSelection");		
		
		return name;
	}

	@Override
	public final boolean isUndoable() 
	{
		return false;
	}	
	
	private void updateSelectionState()
    {
        // copy the selection into a new selection state, unless the current state
        // belongs to another context and nothing is selected
    	if (pendingRequest != null || !updateRequired)
			return;

		DocBrowserHistory cache = context.getCache();		
		ParentPanel oldState = (ParentPanel)cache.current();
		
		if (oldState == null || oldState.getContextMode() == 5 || selectionModel.size() != 0)
        {                                
            int[] selection = selectionModel.getSelectedIds();                    
			
			IdArrayRequest idRequest = new IdArrayRequest(selection);
			
			ParentPanel newState = new ParentPanel(idRequest);
			newState.setDisplayMode(0);
			
			// The new state is inactive and uses display mode 0. Selecting it replaces the cache's
			// current state.
			newState.setActive(false);
			
			context.getCache().select(newState);                
	        context.setFilter((Document) null);	
        }        
    }	
	
}
