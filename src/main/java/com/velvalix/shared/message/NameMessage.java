package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

/**
 * Message carrying a single name.
 */
public final class NameMessage extends Message
{
	/**
	 * The name carried by this message.
	 */
	private String name;

	/**
	 * Constructor that builds a NameMessage from a binary buffer.
	 * @param stream byte stream that contains the name
	 * @exception ParseException If the buffer does not contain enough data
	 */
	public NameMessage(DataReader stream) throws ParseException
	{
		super(181);

		Asserts.assertWithMessage(stream != null, null);

		try
		{
			decodeHeader(stream);
			name = stream.readEncodedString();
		}
		catch(java.io.IOException ioe)
		{
			throw new ParseException(ioe.toString());
		}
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
		stream.writeString(name);
	}
}
