package com.velvalix.shared.command;

import javax.swing.JOptionPane;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.StatusNotifier;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

/**
 *  Perform startup work required to automatically load a map when the
 *  application launches.
 */
public class MapCommand extends com.velvalix.shared.command.Command implements com.velvalix.shared.message.MessageListener {
    /**
     *  True when the "debugMode" option is set to "true"
     */
    protected boolean debugMode;

    protected ServerConnection connection;

    /**
     *  Holds the result message
     */
    private com.velvalix.shared.message.OptionalRecordMessage reply;

    /**
     *  Details where the visualization will render
     */
    protected StatusNotifier map;

    /**
     *  Create an empty command
     */
    public MapCommand() {
        this((com.velvalix.shared.framework.StatusNotifier) null);
    }

    /**
     *  Create a command
     */
    public MapCommand(com.velvalix.shared.framework.StatusNotifier notifier) {
        map = notifier;
        String option = (String) MainFrame.getInstance().getOption("debugMode");
        // Any value other than exactly "true", including a missing option, leaves debug mode off.
        debugMode = option != null && "true".equals(option);
    }

    @Override
    public void execute() {
    }

    @Override
    public final void unexecute() {
    }

    @Override
    public final void cancel() {
    }

    /**
     *  Allow multiple MAP commands to run at the same time, in order to resolve
     *  missing maps
     *
     *@return always false
     */
    @Override
    public final boolean blocks(com.velvalix.shared.command.Command command) {
        Asserts.assertWithMessage(command != null, null);
        return false;
    }

    /**
     *  Not undoable so will not be added to the undo record
     *
     *@return always false
     */
    @Override
    public final boolean isUndoable() {
        return false;
    }

    /**
     *  Display the basic operation in progress if the user calls up the 'EDIT'
     *  menu
     *
     *@return the display name of the command
     */
    @Override
    public final String getName() {
        return Messages.getMessages().getString("Startup_command");
    }

    /**
     *  Receive the reply to a map path request and wake the waiting thread
     *
     *@param  lastMessage
     *                the received message
     */
    public final synchronized void onMessage(com.velvalix.shared.message.Message lastMessage) {
        // Only an OptionalRecordMessage releases resolveMapPath, and any other type trips the
        // assertion. The handler for the message's uid is cleared either way.
        if (lastMessage instanceof com.velvalix.shared.message.OptionalRecordMessage) {
            reply = (com.velvalix.shared.message.OptionalRecordMessage) lastMessage;
            notifyAll();
        }
        else {
            Asserts.assertCondition(false);
        }
        if (connection != null) {
            connection.clearHandler(lastMessage.getUid());
        }
    }

    /**
     *  Release our server connection since we don't need it any longer
     */
    protected final void releaseResolver() {
        // Calling this again after release does nothing, because connection is set to null.
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     *  Cleanup the command by marking the progress item as complete and
     *  removing the command from the queue
     */
    protected final void finish() {
        // Removal applies only to persistent commands and is skipped when no queue instance
        // exists.
        if (tracker != null) {
            tracker.complete();
        }
        if (persistent && CommandQueue.getInstance() != null) {
            CommandQueue.getInstance().removeCommand(this);
        }
    }

    /**
     *  Show an error that has just occurred. We assume that preparing for the
     *  error has already been done, if necessary, before calling to display the
     *  error
     *
     *@param  string
     *                the error message
     */
    protected static void showError(String string) {
        Asserts.assertCondition(string != null);
        // The status text is cleared only after the modal dialog is dismissed.
        JOptionPane.showMessageDialog(MainFrame.getInstance(), string, MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
        MainFrame.openFile("");
    }

    /**
     *  Determine the file system path or url which should be used to load the
     *  map. Sends a RequestMapAccessibleMessage and waits for the reply.
     *
     *@param  string
     *                the map path
     *@return the resolved map, or null if it is not present
     */
    protected final synchronized MapInfo resolveMapPath(String string) {
        // reply is reset before sending so a reply from an earlier request cannot end this wait.
        // connection must be open here.
        reply = null;
        com.velvalix.shared.message.RequestMapAccessibleMessage request = new com.velvalix.shared.message.RequestMapAccessibleMessage(new MapInfo(string, ""));
        connection.sendMessage(request, this);
        // wait() releases this monitor, letting the synchronized onMessage store the reply.
        // Exceptions are logged and waiting continues until a reply arrives.
        while (reply == null) {
            try {
                wait();
            }
            catch (java.lang.Exception exception) {
                java.lang.System.out.println("Exception while waiting for the " + "map path to be validated & resolved: " + exception);
            }
        }
        // null means the server reported the map as not present.
        if (reply.getPresent()) {
            return reply.getRecord();
        }
        return null;
    }
}
