package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TermRegistry;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

/**
 *  Reset the top ten pages of the visualization
 */
public final class ResetTopTenCommand extends com.velvalix.shared.command.Command {
    /**
     *  Page to add after the reset: -2 for the query term, -1 for none,
     *  otherwise a label index
     */
    private int selection;

    /**
     *  Create the command
     *
     *@param  selection
     *                the page to add after the reset
     */
    public ResetTopTenCommand(int selection) {
        this.selection = selection;
    }

    @Override
    public final void execute() {
        Visualization project = MainFrame.getProject();
        try {
            // If the class cannot be loaded, the reset is skipped and the assertion reports it,
            // but the page selection below still runs.
            project.getSummary().filterHistory(Class.forName("com.velvalix.shared.model.ResultPage"));
        }
        catch (java.lang.ClassNotFoundException exception) {
            Asserts.assertWithMessage(false, "Top ten page class not found.");
        }
        switch (selection) {
            case -2:
                TermRegistry registry;
                java.lang.String string;
                // With no query text, nothing is added after the reset.
                if ((string = (registry = project.getTitle()).getQueryText()) != null) {
                    project.getSummary().setCurrent(registry.getTerm(string));
                }
                break;
            case -1:
                break;
            // Any value other than -2 and -1 is used as a label index.
            default:
                project.getSummary().setCurrent(project.getLabels().getPage(selection));
        }
        // Only a persistent command re-renders and leaves the pending list here. The tracker is
        // completed in either case.
        if (persistent) {
            MainFrame.getInstance().render();
            CommandQueue.getInstance().removeCommand(this);
        }
        if (tracker != null) {
            tracker.complete();
        }
    }

    @Override
    public final void unexecute() {
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final boolean blocks(com.velvalix.shared.command.Command command) {
        Asserts.assertWithMessage(command != null, null);
        return false;
    }

    /**
     *  Gets the name attribute of the ResetTopTenCommand object
     *
     *@return   The name value
     */
    @Override
    public final String getName() {
        return Messages.getMessages().getString("Reset_Top_Ten_Pages");
    }

    @Override
    public final boolean isUndoable() {
        return false;
    }
}
