/*
 * Startup command that starts the temp-file cleanup thread and, when a mapURL option exists,
 * parses it, connects to the map server with the username and password options or anonymously,
 * resolves the map path to a MapInfo, requests a map service connection and loads the map with a
 * LoadMapCommand. Each failure shows an error, calls finish and returns; once the ServerConnection
 * exists, failures also call releaseResolver first. Status text goes to the main frame and, when a
 * StatusNotifier was given, to it as well.
 */
package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.LoadMapCommand;
import com.velvalix.shared.command.MapCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.StatusNotifier;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.model.IllegalMapUrlException;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.MapUrl;

import java.io.IOException;
import java.text.MessageFormat;

public final class OpenMapCommand extends MapCommand 
{
    private String mapURL = null;
    
    public OpenMapCommand() 
    {
        this(null);
    }

    public OpenMapCommand(StatusNotifier map) 
    {
        super(map);
        // Without a mapURL option, execute only starts the temp-file cleanup and then finishes.
        mapURL = (String)MainFrame.getInstance().getOption("mapURL");
    }

    @Override
    public final void execute() 
    {
        // debugMode is inherited; the debug menu is only made visible here, never hidden.
        if (debugMode) 
            MainFrame.getInstance().setDebugMenuVisible(debugMode);

        // Cleanup starts first and runs in parallel; it is not awaited before connecting.
        BackgroundRunner bckroundRunner = new BackgroundRunner(this);
        bckroundRunner.start();            

        if (mapURL != null) 
        {
            connection = null;
            String host = null;
            MapUrl parsedUrl = null;

            try 
            {
                // A malformed URL stops here before any connection exists, so this path calls
                // finish without releaseResolver; the message shows the URL carried by the
                // exception.
                parsedUrl = new MapUrl(mapURL);                                
            }
            catch (IllegalMapUrlException imue) 
            {
                String message = Messages.getMessages().getString("The_map_has_invalid_format");
                message = MessageFormat.format(message, imue.getUrl());
                showError(message);
                finish();
                return;
            }

            host = parsedUrl.getHost ();
            int port = parsedUrl.getPort();
            String path = parsedUrl.getPath();
    
            connection = new ServerConnection();
            MapInfo mi = null;
            String login = null;
            String password = null;
        
            // acquire connection to map server
            login = (String)MainFrame.getInstance().getOption("username");
            // Credentials are used only when both options are present; a username without a
            // password, for example, falls through to the anonymous connection.
            password = (String)MainFrame.getInstance().getOption("password");
            
            // perform the actual connections and get the map info over credentials connection
            if (login != null && password != null) 
            {
                // if login and password are specified, we use them
                try
                {
                    String msg = Messages.getMessages().getString("Connecting_to_ThemeServer_host"); 
                    msg = MessageFormat.format(msg, host);
                    
                    // inform the map that we're trying to connect 
                    if (map != null)
                        map.publish(msg);     
                    
                    // The same message goes to the notifier, when one was given, and to the status
                    // line.
                    MainFrame.openFile(msg);

                    // establish connection with map server and identify
                    connection.connect(host, port, login, password);
                    
                    // use the map path from url to generate a MapInfo
                    mi = resolveMapPath(path);
                }
                catch(IOException ioe)
                {
                	// Any IOException from connect or resolveMapPath ends here with the host in
                	// the message.
                	showError(MessageFormat.format(
                			Messages.getMessages().getString("The_server_could_not_be_accessed"), host));
                	
                	releaseResolver();
                	finish();
                	
                	return;
                }
            }
            else
            {
                try 
                {
                    // establish anonymous connection to map server
                    connection.connect(host, port);                
                    mi = resolveMapPath(path);
                }
                catch(IOException ioe)
                {
                    showError(MessageFormat.format(
                    		Messages.getMessages().getString("The_server_could_not_be_accessed_anonymously"), host));
                	
                    releaseResolver();
                	finish();
                    
                    return;
                }
            }
    
            // resolveMapPath can also report failure by returning null, which ends with the full
            // parsed URL in the message.
            if (mi == null) 
            {
        		showError(MessageFormat.format(
        				Messages.getMessages().getString("The_map_at_could_not_be_accessed_at_this_time"), 
        				parsedUrl.getUrl()));

            	releaseResolver();
            	finish();            	
            	
            	return;
            }
                    
            // request the map service based on the MapInfo over the connection
            ServerConnection mapConnection = null; 
            
            try
            {
                // requestMapService returns a separate connection for the map service, which
                // LoadMapCommand uses while connection still supplies the server address and port.
                mapConnection = connection.requestMapService(mi);
            } 
            catch(IOException ioe)
            {
                showError(Messages.getMessages().getString("The_map_server_could_not_be_reached."));
            	releaseResolver();
            	finish();
            	
                return;
            }
                        
            String mapName = Application.getAppletParameter("map_name");
            String loadingMsg = Messages.getMessages().getString("Loading_map...");
            
            // The map_name applet parameter overrides the MapInfo name in the loading message.
            loadingMsg = MessageFormat.format(loadingMsg, (mapName != null ? mapName : mi.getName()));			
            
            if (map != null)
                map.publish(loadingMsg);            
            
            MainFrame.openFile(loadingMsg);
            
            int level;
            
            // The load level is -1 for the publisher and 0 otherwise; LoadMapCommand receives it
            // unchanged.
            if (ServerConnection.isPublisher())            
                level = -1;
            else
                level = 0;
            
            LoadMapCommand loadCmd = new LoadMapCommand(mapConnection, mi, 
                    connection.getServerAddress(), connection.getServerPort(), level);
            // Called directly, so releaseResolver below runs only after execute returns.
            loadCmd.execute();
            
            releaseResolver();
        }
        // Reached after a successful load or when no mapURL was set; the failure paths return
        // after their own finish.
        finish();
    }
}
