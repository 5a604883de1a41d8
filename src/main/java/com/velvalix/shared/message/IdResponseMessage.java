package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;

/**
 * Reply message carrying an array of ids.
 */
public class IdResponseMessage extends Message
{
	/**
	 * The ids carried by this message.
	 */
	private int[] ids = null;

	/**
	 * Constructor that builds a IdResponseMessage from a binary buffer.
	 * @param stream byte stream that contains the message in binary format
	 * @exception ParseException If the buffer does not contain enough data or the data is corrupted.
	 */
	public IdResponseMessage(DataReader stream) throws ParseException
	{
		super(107);

		try
		{
			decodeHeader(stream);
			int numIds = stream.readInt();
			if (numIds < 0)
				throw new ParseException("Invalid id count: " + numIds);
			java.util.ArrayList<Integer> read = new java.util.ArrayList<Integer>();
			for(int i = 0; i < numIds; i++)
				read.add(Integer.valueOf(stream.readInt()));
			ids = new int[read.size()];
			for(int i = 0; i < ids.length; i++)
				ids[i] = read.get(i).intValue();
		}
		catch(IOException ioe)
		{
			throw new ParseException(ioe.toString());
		}
	}

	/**
	 * Encodes the message header and the ids into the stream.
	 */
	@Override
	public void encode(ByteWriter stream)
	{
		encodeHeader(stream);
		stream.writeInt(ids.length); // Number of ids
		for(int i = 0; i < ids.length; i++)
			stream.writeInt(ids[i]);
	}

	/**
	 * Public accessor that returns the array of ids.
	 * @return The array of ids.
	 */
	public int[] getIds() 
	{ 
		return ids; 
	}

	@Override
	public String toString()
	{
		String ss = "";
		ss += "IdResponseMsg[";
		for(int i = 0; i < ids.length; i++)
			ss += ids[i] + ",";
		ss += "]";
		return ss;
	}
}
