package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Label2;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class EditLabelCommand extends Command implements RowUpdateListener
{
    private Label2 label;
    private String newText;
    private String oldText;
    
    /**
     * Creates a command to edit a label. Immediately asserts correctness.
     * 
     * @param label     the label to edit
     * @param newText   the new text for the label
     */
    public EditLabelCommand(Label2 label, String newText)
    {
        // Both arguments must be non-null, and this is checked at construction rather than at run
        // time.
        Asserts.assertWithMessage(label != null, "label is null");
        Asserts.assertWithMessage(newText != null, "new label text is null");
        
        this.label = label;
        this.newText = newText;
    }

    @Override
    public final void execute()
    {
        Asserts.assertWithMessage(getTracker() != null, "EditLabel has no progress..");
        
        MainFrame.openFile(Messages.getMessages().getString("Updating_label"));
        getTracker().advance(0.4);
        
        // Saved before the replace, so that unexecute can restore it.
        oldText = label.getText();
        
        // A fresh Label2 at the same position carries the new text. The label is changed only
        // through replaceWith and commit.
        Label2 redo = new Label2(label.getUid(), null);
        redo.setText3(newText);
        
        label.modifyData(redo);
        
        // Registered with the label before commit. update finishes the edit and then detaches
        // this command.
        label.addObserver(this, 134217728);        
        label.saveModifiedData();        
    }
    
    /**
     * Runs after commit for both the edit and the undo in unexecute. Each time, it removes the
     * command and completes the tracker.
     */
    public final void update(int mode, Object object)
    {
        CommandQueue.getInstance().removeCommand(this);
        
        MainFrame.getInstance().render();
        MainFrame.openFile(Messages.getMessages().getString("Label_edit_complete"));

        getTracker().complete();
        
        label.removeObserver(this);    
    }

	@Override
	public final void unexecute() 
	{
	    // Undo mirrors execute with the saved text, so execute must have stored oldText first.
	    Label2 undo = new Label2(label.getUid(), null);
	    undo.setText3(oldText);
	    
	    label.modifyData(undo);
	    label.addObserver(this, 134217728);	    
	    label.saveModifiedData();	 
	    
	}

	@Override
	public final void cancel()
	{}

	@Override
	public final boolean blocks(Command command) 
	{
		return true;
	}	
	
	@Override
	public final String getName() 
	{
		return new String(Messages.getMessages().getString("Edit_Label"));
	}

	@Override
	public final boolean isUndoable() 
	{
		return true;
	}	
}
