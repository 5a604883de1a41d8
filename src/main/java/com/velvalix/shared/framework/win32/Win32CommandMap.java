/*
 * Activation command map that offers one 'view' command, handled by Win32Viewer, for every MIME
 * type and supplies no data content handlers.
 */
package com.velvalix.shared.framework.win32;

import com.velvalix.shared.ui2.Asserts;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;

public class Win32CommandMap extends CommandMap
{
    /** commands this map contains */
    private CommandInfo[] commands;
    
    public Win32CommandMap()
    {
        // The single entry is built once and shared by every lookup.
        commands = new CommandInfo[1];
        commands[0] = new CommandInfo("view", "com.velvalix.shared.framework.win32.Win32Viewer");
    }
    
    public DataContentHandler createDataContentHandler(String mimeType)
    {
        Asserts.assertWithMessage(mimeType != null, null);
        
        // No content handlers exist, so callers always get null here.
        return null;
    }
    
    public CommandInfo[] getPreferredCommands(String mimeType)
    {
        Asserts.assertWithMessage(mimeType != null, null);
        // The same array instance is returned for every type, so a change made by one caller is
        // seen by all later calls.
        return commands;
    }

    public CommandInfo[] getAllCommands(String mimeType)
    {
        Asserts.assertWithMessage(mimeType != null, null);
        return commands;
    }

    public CommandInfo getCommand(String mimeType, String cmdName)
    {
        Asserts.assertWithMessage(mimeType != null && cmdName != null, null);
        
        // Only the exact, case-sensitive name 'view' matches; any other name returns null.
        if (cmdName.equals("view"))
        {
            return commands[0];
        }
        return null;
    }
}
