package com.velvalix.shared.message;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.Queue;

import java.io.IOException;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * This class handles all of the server interactions from the client
 * and provides methods to send messages and register message handlers
 * for incoming messages.
 */
public final class ServerConnection implements MessageListener, Runnable
{
	// ------------------------------------------
	//              DATA
	// ------------------------------------------
	
	// Turn on/off verbose debug spew
	private static boolean verbose = false;
	private static boolean tracing = false;
	
	// Logging of sent and received message data to files
	public static boolean logToFile = false;
	private static int logFileCount = 0;
	
	// Version names.
	private static final String readerServices[] = new String[] {
		"reader service 1.0", "reader service 2.0", "reader service 3.0", 
		"reader service 4.0", "reader service 5.0"
	};
	
	private static final String publisherServices[] = new String[] {
		"publisher service 1.0", "publisher service 2.0", "publisher service 3.0", 
		"publisher service 4.0", "publisher service 5.0"
	};
	private static final String directoryServices[] = new String[] {
		"directory service 1.0", "directory service 2.0", "directory service 3.0",
		"directory service 4.0", "directory service 5.0"
	};
	

	// The thread that handles receiving and sending of messages 
	private Thread runner;

	// Facilities for dispatching messages to the appropriate handlers
	private Object handlerLock = new Object();
	private MessageListener[] handlers = new MessageListener[1000];
	private Hashtable handlersByClass = new Hashtable();

	// Facilities for keeping unsent messages in order
	private Queue backgroundQueue = new Queue(), 
			lowQueue = new Queue(), 
			highQueue = new Queue(),
			urgentQueue = new Queue();

	// Facilities for establishing a connection and sending / receiving bytes
	private ThemeConnection connection = null;

	// Facilities for logging message activity
	private TrafficSniffer messageLog = null;

	// Last login info
	private String serverAddress = null;
	private int serverPort = -1;
	private String userName = null;
	private String password = null;
	private String serviceProtocol = null;
	
	private int nextHandlerIndex = 0;
	private int handshakeId = -1;
	private Message handshakeResponse;
	
	private int mapRequestId = -1;
	private Message mapResponse;
	private int otherRequestId = -1;
	
	private java.io.PrintStream messageLogStream;
	
	// The protocol version for communication with the ThemeServer.
	private int commVersion;

	
	// ------------------------------------------
	//              CONSTRUCTORS
	// ------------------------------------------
	
	/**
	 * Create a connection to a server to send and receive messages.
	 */
	public ServerConnection()
	{
		if (verbose) System.out.println("CONSTRUCTING SERVER");
		// Assign the highest communication version supported.
		commVersion = Application.getApplication().getDefaultExitCode();
		
		if (Application.isDebug()) {
			connection = new HttpConnection(this);
			
			String httpCharacterEncoding;
			if((httpCharacterEncoding = Application.getAppletParameter("character_encoding")) != null) {
				connection.setEncoding(httpCharacterEncoding);
			}
		}
		else {
			connection = new SocketConnection(this);
		}
		
		runner = new Thread(this);
		runner.start();
		
		if (verbose) {
			messageLog = new TrafficSniffer();
		}
	}
		
	
	// ------------------------------------------
	//              PUBLIC METHODS
	// ------------------------------------------

	/**
	 * Method to send a map service request and create a new connection to a map
	 * service.
	 * @param mapInfo The name of the map to request and the parameters. 
	 * @exception IOException Thrown if the map service cannot be created.
	 * @return New server connection to the mapInfo service.
	 */
	public final synchronized ServerConnection requestMapService(MapInfo mapInfo) throws java.io.IOException
	{
		mapResponse = null;
		ServerAddressMessage srvrAddrMsg = null;
		// Send map services request.
		if (verbose) System.out.println("sending map service request");

		mapRequestId = sendMessage(new RequestMapServiceMessage(mapInfo), this);

		//  Wait for response.
		while (mapResponse == null)
			try {
				wait();
			}
			catch(InterruptedException e) {
				Asserts.assertCondition(!true);
				Thread.currentThread().interrupt();
				throw new java.io.InterruptedIOException();
		}
		mapRequestId = -1;

		Asserts.assertCondition(mapResponse instanceof ServerAddressMessage || mapResponse instanceof TextMessage);
		
		if (mapResponse instanceof TextMessage)
			throw new java.io.IOException(((TextMessage)mapResponse).getText());
		else 
			srvrAddrMsg = (ServerAddressMessage)mapResponse;
		
		if (verbose) System.out.println("map service response: "+srvrAddrMsg.getServerAddress()+":"+srvrAddrMsg.getServerPort());

		// Create a new service connection and return.
		ServerConnection server = new ServerConnection();
		String host = getServerAddress();
		if (srvrAddrMsg.getServerAddress().length() > 0) 
			host = srvrAddrMsg.getServerAddress();
		try {
			server.connect(host, srvrAddrMsg.getServerPort(),userName,password);
		} catch (java.io.IOException e) {
			server.close();
			throw e;
		}
		return server;
	}

	
	/**
	 * Closes the connection to the server. No further communications will be possible.
	 */
	public final void close()
	{
		resetConnection();
		runner.interrupt();
		if (verbose && messageLog != null) messageLog.close();
	}
	

	/**
	 * Gets the most recent server address used for login.
	 */
	public final String getServerAddress()
	{
		if (verbose) System.out.println("Returning server address: " + serverAddress);
		return serverAddress;
	}
	

	/**
	 * Gets the most recent port on the server address used for login.
	 */
	public final int getServerPort()
	{
		if (verbose) System.out.println("Returning server port: " + serverPort);
		return serverPort;
	}

	/**
	 * Gets the most recently negotiated communication version used for login.
	*/
	public final int getCommVersion()
	{
		if (verbose) System.out.println("Returning Comm version=" + commVersion);
		return commVersion;
	}
	

	/**
	 * Sends a message to the server. Queued messages are sent in the
	 * order urgent, high priority, low priority, background priority.
	 * A unique identifier is generated for the message so that replies
	 * can be associated with the handler specified.
	 * 
	 * @param message the message to send.
	 * @param listener the listener to handle the reply.
	 * @return the unique identifier for the message.
	 */
	public final int sendMessage(Message message, MessageListener listener)
	{
		Thread.currentThread();
		
		// Create a unique identifier for the message and register the handler (listener).
		message.setUid(allocateHandlerSlot(listener));
				
		// Log the message, if requested.
		if (verbose && messageLog != null)
		{
			final ServerConnection server = this;
			final TrafficSniffer sniffer = messageLog;
			SwingUtilities.invokeLater(new PendingLogTask(sniffer, message, listener));
			server.enqueueMessage(message);
			return message.getUid();
		}
	
		// Enqueue and return the unique identifier for the message
		ServerConnection server = this;
		server.enqueueMessage(message);
		return message.getUid();
	}
	
	
	/**
	 * Receives a message from the server and passes it to its handler.
	 * @param data A stream containing the raw bytes of the message
	 */
	public final void dispatchMessage(DataReader data)
	{
		try
		{
			int messageId = data.readUnsignedShort();
			
			MessageFactory factory = Application.getApplication().getResources();
			String protocol = this.serviceProtocol;
			if (verbose)System.out.println("Returning service protocol="+protocol);
			Message msg = factory.createMessage(messageId,serviceProtocol,data);
			
			// Write out all read message data, if requested.
			if(logToFile) {
				try {
					MessageLogger.logIncoming(messageLogStream, msg);
				} catch (Exception err) {
					System.out.println("!! Error while writing to log file: " + err);
				}
			}
			
			MessageListener handler = null;
			ServerConnection server = this;
			if (msg.getUid() >= 0 && msg.getUid() < handlers.length)
				handler = server.handlers[msg.getUid()];
			if (handler == null)
				handler = (MessageListener)(server.handlersByClass.get(msg.getClass()));
	
			if (verbose && server.messageLog != null)
			{
				final MessageListener finalHandler = handler;
				final TrafficSniffer sniffer = server.messageLog;
				final Message finalMessage = msg;
				SwingUtilities.invokeLater(new MessageLogUpdater(sniffer, finalMessage, finalHandler));
			}
		
			if (handler != null)
				// The message from the server has finished.  Send it to the destination message handler.
				handler.onMessage(msg);
			else
				System.out.println("NO HANDLER FOR MESSAGE: " + msg);
		}
		catch(IOException ioe)
		{
			System.out.println("Corrupted message data: " + ioe);
		}
		catch(ClassNotFoundException cnf)
		{
			System.out.println("MessageTypeNotFound: " + cnf);
		}
	}
	

	/**
	 * Displays an error resulting from a problem connecting to the server.
	 */
	public final void showConnectionError()
	{
		String[] msgStrs = new String[] {"Error in Communications.", "Lost connection with server.",
		((Application.isDebug()) ? "The Applet will be shut down." : "")};
		String title = (MainFrame.getInstance() != null) ? MainFrame.getInstance().getName() : "Themescape";
		
		// If running as an applet, cause a fatal error, otherwise it's a deadend
		if (Application.isDebug())
			MainFrame.showFatalError(msgStrs, title);
		else
			MainFrame.showError(msgStrs, title);
	}

	
	/**
	 * Resets the handler associated with the given id.
	 * @param id The unique identifier associated with the handler to remove
	 */
	public final synchronized void clearHandler(int id)
	{
		handlers[id] = null;
	}

		
	/**
	 * Unregisters a message handler so that it will no longer receive messages.
	 * Only the last slot holding the handler is cleared.
	 * @param msgListener The handler to be removed.
	 */
	public final synchronized void removeHandler(MessageListener msgListener)
	{
		for (int i = handlers.length - 1; i >= 0; i--)
		{
			if (handlers[i] == msgListener)
			{
				clearHandler(i);
				return;
			}
		}
	}
	

	/**
	 * Registers a handler object for all incoming messages of the given class.
	 * @param msgId Message class that is used to identify an incoming message.
	 * @param msgListener The object that wants to receive the specific kind of message.
	 */
	public final synchronized void registerHandler(Class msgId, MessageListener msgListener)
	{
		handlersByClass.put(msgId, msgListener);
	}
	
	
	/**
	 * Removes a handler object if it is the one registered for the class.
	 *  @param msgId The message class for which the handler was registered.
	 *  @param msgListener The handler to be removed.
	 */
	public final synchronized void unregisterHandler(Class msgId, MessageListener msgListener)
	{
		MessageListener l = null;
		if ((l = (MessageListener)handlersByClass.get(msgId)) == msgListener)
			handlersByClass.remove(msgId);
	}

	/**
	 * Connects to a server at the given location without credentials.
	 * @param server The server address.
	 * @param port The designated port for the connection.
	 */
	public final void connect(String server, int port) throws java.io.IOException
	{
		connect(server, port, "", "");
	}

	/**
	 * Connects to a server at the given location and negotiates the protocol version.
	 * @param server The server address.
	 * @param port The designated port for the connection.
	 * @param user The user name. Will be empty string "" if not provided.
	 * @param password The password to send. Will be empty string "" if not provided.
	 */
	public final synchronized void connect(String server, int port, String user, String password) throws java.io.IOException
	{
		if(user==null)user ="";

		if(password==null)password="";
		
		// Lost the connection - Log out.
		resetConnection();

		if (verbose)
			System.out.println("|||||||||||OPENING CONNECTION  "+server+":"+port+", user="+user+", password="+"****"+"|||||||||||");

		if(logToFile) {
			logFileCount++;
			try {
				messageLogStream = new java.io.PrintStream(new java.io.FileOutputStream("log_" + logFileCount + ".msg"));
			} catch (Exception err) {
				System.out.println("!! Error while initializing message log: " + err);
			}
		}
		
		// Assign the highest communication version supported.
		commVersion = Application.getApplication().getDefaultExitCode();
		connection.setProtocolVersion(commVersion);
		
		try
		{
			connection.connect(server, port);	// Attempt the connection
		}
		catch(java.net.UnknownHostException uhe)
		{
			System.out.println("Throwing unknown host exception while connecting to server: " + uhe);
			uhe.printStackTrace();
			throw uhe;
		}
		catch(java.io.IOException ioe)
		{
			System.out.println("Throwing IO Exception while connecting to server: " + ioe);
			ioe.printStackTrace();
			throw ioe;
		}
		
		FlagsAndTextMessage response;
		do
		{
			// Send the handshake to the server and register it handle incoming messages
			handshakeResponse = null;
			
			int MAX_HANDSHAKE_SECS = 30;
			if (verbose) System.out.println("handshaking: protocol="+getServiceName(commVersion)+", publisher="+isPublisher());
			handshakeId = sendMessage(new HandshakeMessage(user, password, "?", getServiceName(commVersion), isPublisher()), this);
			int seconds = 0;
			while (handshakeResponse == null && seconds < MAX_HANDSHAKE_SECS)
			{
				InterruptibleThread.await(this, 1000);
				seconds++;
				if (verbose && handshakeResponse == null) System.out.println("No handshake response in " + seconds + " seconds - still waiting");
			}			
			
			// If handshake timed out, give up
			if (handshakeResponse == null)
			{
				if (verbose) System.out.println("No handshake response-- interrupting thread");
				
				runner.interrupt();	// Kill runner thread
				
				if (verbose) System.out.println("Closing connection");
				resetConnection();	// Clean up the connection just in case some of this mess worked
				
				if (verbose) System.out.println("Starting new runner thread");
				runner = new Thread(this);
				runner.start();			// Restart the runner thread
	
				if (verbose) System.out.println("Throwing IO handshake exception");
				handshakeResponse = new TextMessage("The server did not respond to client handshaking.");
				throw new ThemeServerException("basic","An error occurred while handshaking with the server.");
			}
			
			handshakeId = -1;
			
			Asserts.assertCondition(handshakeResponse instanceof FlagsAndTextMessage || handshakeResponse instanceof TextMessage);
			if (handshakeResponse instanceof TextMessage)
			{
				// If an error occurred while responding to your handshaking close the connection.
				if (verbose) System.out.println("Recieved an error message not a handshake");
				connection.disconnect();
				throw new java.io.IOException("An error occurred while handshaking with the server.");
			}
			
			response = (FlagsAndTextMessage)handshakeResponse;
			
			if (verbose) System.out.println("handshake response: compatible= " + response.getFlagOne());
			
			if (verbose) System.out.println("handshaking response protocol = " + response.getText());
			// The server accepted the protocol version offered.
			if( response.getFlagOne() 
					&& (response.getText().compareTo(getServiceName(commVersion))==0 || 
					 	response.getText().compareTo(directoryServices[commVersion])==0))
			{
				if (!response.getFlagOne())
				{
					connection.disconnect();
					throw new ThemeServerException(response.getText(),"The ThemeServer version you are connecting to is incompatible with this version of ThemePublisher. Please contact your ThemeServer administrator about upgrading the ThemeServer.");
				}
				
				// If email not authenticated
				if (!response.getFlagTwo())
				{
					connection.disconnect();
					throw new ThemeServerException(response.getText(), "Unable to authenticate the email address " + user + ". Please verify your email address and password.");	
				}
				
				// Backup the credentials and the connection strings
				this.serverAddress = server;
				this.serverPort = port;
				this.userName = user;
				this.password = password;
				serviceProtocol = response.getText();
				return;
			}
			
			// Step down to the newest older version matching the protocol the server answered with.
			commVersion--;
			connection.setProtocolVersion(commVersion);
			if (verbose) System.out.println("handshaking response protocol = " + response.getText());
			while (commVersion > 0){
				
				if (verbose) System.out.println("compare to handshaking protocol = " + getServiceName(commVersion));
				if(response.getText().compareTo(getServiceName(commVersion))==0 || response.getText().compareTo(directoryServices[commVersion])==0 ){
					break;
				}
				
				commVersion--;
			} 
		} while (commVersion > 0);
		
		// No compatible protocol version left to try.
		connection.disconnect();
		throw new ThemeServerException(response.getText(),"The ThemeServer version you are connecting to is incompatible with this version of ThemePublisher. Please contact your ThemeServer administrator about upgrading the ThemeServer.");
	}
	
	
	/**
	 * Called to receive a reply to a request sent by this connection.
	 * @param messageObj the reply message.
	 */
	public final synchronized void onMessage(Message messageObj)
	{
		
		if (verbose)	System.out.println("SERVER RECEIVED: " + messageObj.getClass() + ":"+messageObj);
	
		if (messageObj.getUid() == handshakeId )
		{
			handshakeResponse = messageObj;
			notifyAll();
		}
		else if (messageObj.getUid() == mapRequestId)
		{
			mapResponse = messageObj;
			notifyAll();
		}
		else if (messageObj.getUid() == otherRequestId)
		{
			notifyAll();
		}
		
		removeHandler(this);
	}
	

	// ------------------------------------------
	//              PRIVATE METHODS
	// ------------------------------------------
	
	/**
	 * Resets the class after closing the connection to the server.
	 */
	private void resetConnection()
	{
		if (verbose) System.out.println("||||||||||||||CLOSING CONNECTION|||||||||||||||||");
		serverAddress = null;
		serverPort = -1;
		userName = null;
		password = null;
		serviceProtocol = null;
	
		ServerConnection server = this;
		synchronized(server.handlerLock)
		{
			server.handlers = new MessageListener[server.handlers.length];
		}
	
		connection.disconnect();
		
		if(logToFile) {
			try {
				messageLogStream.close();
			} catch (Exception err) {
				System.out.println("Error while closing log file: " + err);
			}
		}
	}
	

	/**
	 * Sends pending messages in order of priority, waiting while
	 * no messages are queued.
	 */
	public final void run()
	{
		while (true)
		{
			synchronized(this)
			{
				while (!hasPendingMessages())
				{
					try
					{
						wait(100);
					}
					catch(InterruptedException ie)
					{
						if (verbose) System.out.println("Killing runner thread");
						return;
					}
				}
			}
					
			do
			{
				Message msg =((!urgentQueue.isEmpty())? (Message)urgentQueue.dequeue() :
					(!highQueue.isEmpty())? (Message)highQueue.dequeue() : 
					(!lowQueue.isEmpty())? (Message)lowQueue.dequeue() :
					(!backgroundQueue.isEmpty())? (Message)backgroundQueue.dequeue() : null);
					
				ByteWriter byteWriter = connection.createSender();
				
				try	
				{
					// Keeps the IOException handler below valid.
					if (false)
					{
						throw (java.io.IOException) null;
					}
					msg.encode(byteWriter);
					if (verbose && messageLog != null) messageLog.markAnswered(msg);
				}
				catch(java.io.IOException ioe)
				{
					System.out.println("IOException while sending.");
				}
				
				// Log outgoing data, if requested.
				if(logToFile) {
					try {
						MessageLogger.logOutgoing(messageLogStream, msg, byteWriter);
					} catch (Exception err) {
						System.out.println("!! Error while writing to log file: " + err);
					}
				}
				
				try	
				{
					byteWriter.finish();
				}					
				catch (java.io.IOException e)
				{
					MainFrame.showError
					(
							new String[] 
					        {	
								"Error in Communications.",
								"Lost connection with server.",
								((MainFrame.getInstance() != null) ? MainFrame.getInstance().getName() : "Themescape") + " may be unstable."
							},
							"Error in communications"
					);
				}
				catch (Exception e)
				{
					String[] er = new String[3];
					er[0] = "Error in Communications.";
					er[1] = "Lost connection with server,";
					er[2] = ((MainFrame.getInstance() != null) ? MainFrame.getInstance().getName() : "Themescape") + " may be unstable.";
					MainFrame.showError(er, "Error in communications");
				}
					
			} while (hasPendingMessages());
		}
	}		
	
	
	/**
	 * Enables or disables verbose debugging messages.
	 */
	public final void setVerbose(boolean flag)
	{
		verbose = flag;
		
		if (verbose)
			messageLog = new TrafficSniffer();
		else
			messageLog = null;
	}
	
	
	/**
	 * Finds an empty slot in the handler collection and occupies it.  Returns the index
	 * of the open slot.  Tries to resolve collisions by looking for the next empty slot.
	 * It assumes that all messages come back eventually so that their handlers are eventually
	 * released. @param handler The handler to occupy the open slot.
	 */
	private synchronized int allocateHandlerSlot(MessageListener handler)
	{
		int snapshot = nextHandlerIndex;
		nextHandlerIndex = (nextHandlerIndex + 1) % handlers.length;

		// If the next open slot doesn't exist, find the next one until exhausted
		while (handlers[nextHandlerIndex] != null && snapshot != nextHandlerIndex)
			nextHandlerIndex = (nextHandlerIndex + 1) % handlers.length;

		// check if the entire array is filled.
		if (snapshot == nextHandlerIndex)
		{
			if (verbose) System.out.println("+++++++++++++++++++++Increasing handler table size+++++++++++++++++++++");
			Asserts.assertWithMessage(handlers.length < 64500, "We have way too many handlers!");
			
			// Resize the array
			MessageListener[] newTable = new MessageListener[Math.min(handlers.length << 1, 64500)];
			System.arraycopy(handlers, 0, newTable, 0, handlers.length);
			nextHandlerIndex = handlers.length;
			handlers = newTable;
			handlers[nextHandlerIndex] = handler;
		} 
		else
		{
			// Set the handler to the open slot!
			handlers[nextHandlerIndex] = handler;
		}

		return nextHandlerIndex;
	}
	
	
	/**
	 * Returns true if there are any messages yet to be sent to server.
	 */
	private boolean hasPendingMessages()
	{
		if (urgentQueue.isEmpty() && highQueue.isEmpty() && lowQueue.isEmpty() && backgroundQueue.isEmpty())
			return false;

		return true;
	}
	
	
	/**
	 * Inserts the message into the queue for its priority
	 * and wakes up the sending thread.
	 *  @param message message to enqueue
	 */
	private void enqueueMessage(Message message)
	{
		int flags = message.getFlags();
		switch (flags)
		{
			case 1:
				lowQueue.enqueue(message);
				break;
			case 2:
				highQueue.enqueue(message);
				break;
			case 3:
				urgentQueue.enqueue(message);
				break;
			default:	
				backgroundQueue.enqueue(message);
		}

		synchronized(this)
		{
			notifyAll();
		}
	}
	

	public static boolean isPublisher()
	{
		if (MainFrame.getInstance() == null) {
			return false;
		}			
		return MainFrame.getInstance().getName().equals("ThemePublisher");
	}
	
	private static String getServiceName(int version)
	{
		return (isPublisher()) ? publisherServices[version] : readerServices[version];
	}
}
