package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.ui2.Asserts;

import java.awt.event.MouseEvent;

/**
 * Command which sets the interaction mode.
 */
public final class SetModeCommand extends Command {
    
    private int mode;
    private int previousMode;
    
    /**
     * Only modes 0, 1 and 2 pass the assertion, so any other value fails when the command is
     * built.
     */
    public SetModeCommand(int desiredMode) {
        super();        
        Asserts.assertWithMessage(desiredMode == 0 || desiredMode == 1 || 
                desiredMode == 2, "Invalid Mode");
        
        mode = desiredMode;
    }
    
    @Override
    public final void execute() {
        MainFrame.openFile(Messages.getMessages().getString("Setting_Mode..."));
                
        // Stored so that unexecute can put back the mode this command replaced. It is stored even
        // when the mode does not change.
        previousMode = MainFrame.getInstance().getInteractionMode();
        
        // reset the canvas cursor with a synthetic mouse event
        TileViewport canvas = MainFrame.getCanvas();
        canvas.mouseExited(new MouseEvent(canvas, -1, -1L, -1, 50, 50, 1, false));
        
        // The mode is set only when it differs, so an unchanged mode is not applied a second time.
        if (previousMode != mode) {
            MainFrame.getInstance().setInteractionMode(mode);
        }
        
        CommandQueue.getInstance().removeCommand(this); // remove the command, we're one-shot
        getTracker().complete();
        MainFrame.getInstance().render();
        MainFrame.openFile(Messages.getMessages().getString("Set_mode_complete"));
        MainFrame.closeFramework();
    }

    /**
     * Undo step. It restores the mode read in execute, so execute must have run before it.
     */
    @Override
    public final void unexecute() {
        MainFrame.getInstance().setInteractionMode(previousMode);
    }

    @Override
    public final void cancel() {
        // nothing
    }

    @Override
    public final boolean blocks(Command other) {
        return true; // no other activity should be able to start until we're complete
    }

	@Override
	public final String getName() {
		return new String(Messages.getMessages().getString("Set_Mode_Command"));
	}

	@Override
	public final boolean isUndoable() {
		return true;
	}
}
