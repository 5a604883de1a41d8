/*
 * NavigateCommand variant that, for a target state in selection context mode 5, builds a
 * DocumentSelectionCommand to make the publisher's selection match the state's id list, and hands
 * every other context mode to the inherited createStateCommand.
 */
package com.velvalix.publisher.command;

import com.velvalix.publisher.selection.IdArrayRequest;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.NavigateCommand;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.EmptyChildProvider;

import java.util.ArrayList;
import java.util.Arrays;

public final class DocumentSelectionFactory extends NavigateCommand
{
    private MapPublisher context = null;
    
    public DocumentSelectionFactory(int mode)
    {
        super(mode);        
        // model is the inherited field; the cast requires the project to be a MapPublisher, or the
        // constructor throws ClassCastException.
        context = (MapPublisher)model;
    }
    
    /* (non-Javadoc)
     * @see com.velvalix.shared.command.NavigateCommand#createStateCommand(com.velvalix.shared.model.ParentPanel)
     */
    @Override
    protected final Command createStateCommand(ParentPanel newState)
    {
        if (newState.getContextMode() == 5) // selection context
        {
            DocumentSelectionCommand selCommand = null;
            
            // An EmptyChildProvider context carries no ids, so the method returns null for it.
            if (!(newState.getContext() instanceof EmptyChildProvider))
            {
                IdArrayRequest idRequest = (IdArrayRequest)newState.getContext();   
                // The comparison below is order-sensitive: requested ids [4, 9] against a current
                // selection of [9, 4] still build a command.
                int[] ids = idRequest.getIds();                
                
                // no command is needed if the requested ids are already the current selection
                if (!Arrays.equals(ids, context.getSelection2().getSelectedIds()))
                {
                    // Ids are boxed to Integer because the selection command takes an ArrayList of
                    // ids.
                    ArrayList selectedDocs = new ArrayList();

	                for (int i = 0; i < ids.length; i++)
	                {
	                    selectedDocs.add(new Integer(ids[i]));                    
	                }
	                
                    // This constructor clears the selection first, selects the ids, and keeps
                    // newState so the command does not push its own state into the cache.
                    selCommand = new DocumentSelectionCommand(selectedDocs, newState);
                }                
            }
            
            // Null tells the caller that no command is needed.
            return selCommand;
        }
        else
            return super.createStateCommand(newState);
    }

}
