/*
 * Carries a user, password, client info, protocol name and publisher flag, either decoded from a
 * stream or built from values. It encodes them as the header, four strings and one byte. The
 * decoder and encode must keep the same field order or the two sides will misread each other.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class HandshakeMessage extends Message
{
	private String user;
	private String password;
	private String clientInfo;
	private String protocolName;
	private boolean publisher;
	
	public HandshakeMessage(DataReader stream) throws ParseException
	{
		super(153);

		Asserts.assertWithMessage(stream != null, null);

		try
		{
			decodeHeader(stream);
			user = stream.readEncodedString();
			password = stream.readEncodedString();
			clientInfo = stream.readEncodedString();
			protocolName = stream.readEncodedString();
			// Only a byte equal to 1 decodes as true; 0 or any other value gives false, which
			// matches the 1 or 0 written by encode.
			publisher = stream.readUnsignedByte() == 1;
		}
		catch(java.io.IOException ioe)
		{
			throw new ParseException(ioe.toString());
		}
	}

	public HandshakeMessage(String user,String password, String clientInfo,String protocolName,boolean publisher)
	{
		super(153, "HandshakeMessage");
		// All four strings must be non-null because encode writes each one without further checks.
		Asserts.assertCondition((user != null) && (password != null) && (clientInfo != null) && (protocolName != null));

		this.user = user;
		this.password = password;
		this.clientInfo = clientInfo;
		this.protocolName = protocolName;
		this.publisher = publisher;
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
		stream.writeString(user);
		stream.writeString(password);
		stream.writeString(clientInfo);
		stream.writeString(protocolName);
		stream.writeUnsignedByte(publisher ? 1 : 0);
	}
}
