package com.velvalix.shared.framework;

import com.velvalix.shared.ui2.Asserts;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;

/**
 * The internal command map indicates currently what command handles
 * what datatype. Right now the only mapping we provide is for HTML
 * commands using our own internal java helper program.
 */
public class InternalCommandMap extends CommandMap {

  /**
   * We use a single string array to define the map
   */
  private CommandInfo[] commands;

  /*---------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  /**
   * Constructor
   */
  public InternalCommandMap() {
    // Holds one command, the "view" verb for HTML. getAllCommands and getCommand both serve from
    // this array.
    commands = new CommandInfo[1];
    commands[0] = new CommandInfo("view", 
      "com.velvalix.shared.util.HotJavaHTMLText");
  }

  /*---------------------------------------------------------------------------
   * CommandMap abstract method implementations
   *-------------------------------------------------------------------------*/
  /**
   * The CommandMap class calls this method. We do not supply 
   * any data content handlers.
   *
   * @param  mimeType the MIME type
   * @return        null
   */
  @Override
  public DataContentHandler createDataContentHandler(String mimeType) {
    // Every MIME type gets null, so this map supplies no content handlers.
    Asserts.assertWithMessage(mimeType != null, null);
    
    return null;
  }

  /**
   * Turns around and call getAllCommands since we don't support the 
   * whole preferred/default stuff.
   *
   * @param   mimeType  MIME type of interest
   * @return            All the commands supporting the mimeType.
   */
  @Override
  public CommandInfo[] getPreferredCommands(String mimeType) {
    // There is no preferred or default ordering, so this returns exactly what getAllCommands
    // returns, including null.
    Asserts.assertWithMessage(mimeType != null, null);

    return getAllCommands(mimeType);
  }

  /**
   * We only support the "text/html" MIME type at this point. However we 
   * do not care about the extra parameters or anything else like that now.
   * 
   * @param  mimeType The MIME type the caller is interested in supporting
   * 
   * @return The array of mime type commands supported by this class. Will
   *         be null if we don't support the mimeType provided.
   */
  @Override
  public CommandInfo[] getAllCommands(String mimeType) {

    Asserts.assertWithMessage(mimeType != null, null);

    // The match is exact and case-sensitive. A type with parameters, such as "text/html;
    // charset=UTF-8", does not match and gets null.
    if (mimeType.equals("text/html")) {
      // Returns the internal array itself, so callers share it with this map.
      return this.commands;
    }
    return null;
  }

  /**
   * Returns a CommandInfo for the specified MIME type provided the 
   * mimeType is "text/html" and the verb is "view".
   *
   * @param  mimeType MIME type of interest
   * @param  verb     the requested action
   * @return          the CommandInfo for the class that can handle the action
   */
  @Override
  public CommandInfo getCommand(String mimeType, String verb) {
    Asserts.assertWithMessage(mimeType != null && verb != null, null);

    // Both the MIME type and the verb must match exactly. Any other verb for "text/html" gets
    // null.
    if (mimeType.equals("text/html") && verb.equals("view")) {
      return this.commands[0];
    }
    return null;
  }
}
