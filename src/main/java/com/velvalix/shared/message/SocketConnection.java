package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteStream;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;

/**
 * Acts as the lowest level interface to the network.  Sends and receives raw byte data
 * over a socket.  Each complete message read is passed to the server connection,
 * which then decides what to do with it.
 */
public final class SocketConnection implements ByteStream, ThemeConnection, Runnable
{
	// Internal state constants
	private static final int	Closed		= 0, 
								Listening	= 1, 
								Connected	= 2, 
								Done		= 3,
								Busy		= 3; // internal state variable.
	
	private ServerConnection serverConnection = null;
	private boolean started = false;
	private boolean stopped = false;

	private int state = Closed;
	private java.net.Socket socket = null;
	private java.io.InputStream input = null;
	private java.io.OutputStream output = null;
	private int protocolVersion;
	private String encoding;
	
	
	/**
	 * Creates a connection without a server connection to dispatch to.
	 */
	public SocketConnection()
	{
	}
	
	
	/**
	 * Creates a connection for objects to send and receive bytes
	 * over a socket.
	 * @param manager The object responsible for parsing all the
	 * message bytes and converting them into packets of intelligible
	 * data.
	 */
	public SocketConnection(ServerConnection manager)
	{
		serverConnection = manager;
	}

	
	/**
	 * Attempts to connect to a server at the given
	 * location via a socket.
	 * @param host The address of a machine that the client wishes
	 * to connect to.  @param port The TCP port number to communicate on.
	 */
	public final synchronized void connect(String host, int port) throws java.io.IOException
	{
		disconnect();
		try
		{
			while (state == Busy)
				wait();
		}
		catch(InterruptedException ie) {}
		
		socket = new java.net.Socket(host, port);
		output = socket.getOutputStream();
		
		new Thread(this, "Connection").start();
		
		try
		{
			// Wait for the connection to have a dedicated read thread before returning.
			state = Listening;
			while (state == Listening)
				wait();
		}
		catch(InterruptedException ie)	{}
	}	
	
	/**
	 * Call when done communicating with a server.
	 */
	public final synchronized void disconnect()
	{
		if (state == Connected)
		{
			state = Busy;
			try
			{
				socket.close();	// The close will cause the reading thread to exit.
			}
			catch(java.io.IOException ie)
			{ }
			socket = null;
			output = null;
		}
	}
	
	
	/**
	 * Sets the version of the protocol used for communications.
	 * @param versionNumber The version number used.
	 */
	public final void setProtocolVersion(int versionNumber)
	{
		this.protocolVersion = versionNumber;
	}
	/**
	 * Sets the encoding used for text communications.
	 * @param encoding The name of an encoding used to send data.
	 */
	public final void setEncoding(String encoding)
	{
		this.encoding= encoding;
	}
	
	
	public final ByteWriter createSender()
	{
		return new ByteWriter(protocolVersion,this,encoding);
	}
	
	
	/**
	 * Wait on the connection until bytes arrive. Runs in a dedicated thread in
	 * order to provide more immediate feedback of data arrival.
	 */
	public final void run()
	{
		synchronized(this)
		{
			try
			{
				this.input = this.socket.getInputStream();
			}
			catch(java.io.IOException ie)
			{}
			
			state = Connected;
			notifyAll();
		}

		while (true)
		{
			DataReader stream = null;
			try
			{
				stream = new DataReader(protocolVersion,this,encoding);	// Block until a complete message is received
			}
			catch(java.io.IOException ie)
			{
				synchronized(this)
				{
					if (state == Connected)
					{
						state = Done;	// Mark closed to prevent multiple dispose calls.
						if (serverConnection != null)
							serverConnection.showConnectionError();
						
						try
						{
							socket.close();
						}
						catch(java.io.IOException ie2)
						{}
						
						socket = null;
						output = null;
					}

					// This thread is done!  Wake up anyone waiting for that.
					input = null;	// We guarantee that we do not access the input stream anymore.
					state = Closed;
					notifyAll();
					break;
				}
			}
			if (serverConnection != null)
				serverConnection.dispatchMessage(stream);	
		}
	}
	
	
	

	/**
	 * Encodes this data stream for sending.
	 * @param data A vector of bytes to send.
	 * @param offset The index to hold the message length.  Gives bytes room for
	 * the command Id as well.
	 * @exception IOException Thrown if an I/O error occurred.
	 */
	public final synchronized void writeBytes(byte[] data, int offset, int baseLen) throws java.io.IOException
	{
		int len = baseLen - 3;
		int offset2 = offset + 3;		
		
		// Pack in the message length
		int val = len;
		int bytesWritten = 1;
		offset2--;
		data[offset2] = (byte)(val & 0x7f);
		while ((val >>>= 7) > 0)
		{
			bytesWritten++;
			if (bytesWritten > 3)
			{
				throw new java.io.IOException("Message length to big");
			}
			data[--offset2] = (byte)(val | 0x80);
		}
		int totalToSend = baseLen - 3 + bytesWritten;
		if (output != null)
			output.write(data, offset2, totalToSend);	// Send the data
	}
	
	public final int readCount() throws java.io.IOException
	{
		int b;
		int count;
		count = 1;
		
		b = input.read();
		int messageLen = b & 0x7F;
		
		while ((b & 0x80) != 0)
		{
			count++;
			if (count > 3)
				throw new java.io.IOException("Invalid header length field.");
			
			b = input.read();
			messageLen = (messageLen << 7) | (b & 0x7F);
		}
		return messageLen;
	}

	/**
	 * Reads the given amount of bytes from the socket.
	 * @param data A vector to store bytes just received.
	 * @exception IOException Thrown if an I/O error occurred.
	 */
	public final void readBytes(byte[] data, int offset, int amount) throws java.io.IOException
	{
		int index = offset;
		int bytesLeft = amount;
		int bytesRead = 0;
		while (bytesLeft > 0)
		{
			bytesRead = input.read(data, index, bytesLeft);
			if (bytesRead <= 0)
				throw new java.io.IOException("Socket closed.");
			index += bytesRead;
			bytesLeft -= bytesRead;
		}
	}
	
	
	/**
	 * Disconnects when the connection is garbage collected.
	 */
	@Override
	protected final void finalize()
	{
		disconnect();
	}
}
