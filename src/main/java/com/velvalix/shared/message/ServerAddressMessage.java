package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

/**
 * This class acts as a reply message to a Map serve request. It contains server address details.
 */
public final class ServerAddressMessage extends Message
{
	/**
	 * The address of the server.
	 */
	private String serverAddress;

	/**
	 * The port of the server.
	 */
	private int serverPort;

	/**
	 * Constructor that build a ServerAddressMessage from a binary buffer
	 * @param stream byte stream that contains server address details.
	 * @exception ParseException If the buffer does not contain enough data.
	 */
	public ServerAddressMessage(DataReader stream) throws ParseException
	{
		super(151);

		Asserts.assertWithMessage(stream != null, null);

		try
		{
			decodeHeader(stream);
			serverAddress = stream.readEncodedString();
			serverPort = stream.readInt();
		}
		catch(java.io.IOException ioe)
		{
			throw new ParseException(ioe.toString());
		}
	}

	/**
	 * Public accessor that gets the address of the server.
	 */
	public final String getServerAddress() 
	{ 
		return serverAddress; 
	}
	
	
	/**
	 * Public accessor that gets the port of the server.
	 */
	public final int getServerPort() 
	{ 
		return serverPort; 
	}

	/**
	 * This member function encodes a message as a byte stream.
	 * @param stream byte stream that needs to hold the encoding.
	 */
	@Override
	public final void encode(ByteWriter stream)
	{
		Asserts.assertWithMessage(stream != null, null);

		encodeHeader(stream);
		stream.writeString(serverAddress);
		stream.writeInt(serverPort);
	}
}
