/*
 * Decodes and re-encodes a fixed-layout reply: the base header followed by three 32-bit ints for
 * group id, group size and hit count. The fields are read and written in the same order, so a
 * decoded message encodes back to the same sequence.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class ExplicitQueryResponseMessage extends Message
{
	private int groupId;
	private int groupSize;
	private int numHits;
	
	public ExplicitQueryResponseMessage(DataReader stream) throws ParseException
	{
		super(136);
		
		try
		{
			decodeHeader(stream);
			groupId = stream.readInt();
			groupSize = stream.readInt();
			numHits = stream.readInt();		
		}
		catch(java.io.IOException ioe)
		{
			// Any read failure, such as a buffer too short for the three ints, surfaces as a
			// ParseException carrying the IOException text.
			throw new ParseException(ioe.toString());
		}
	}
	
	/**
	 * Encodes the object into the given byte vector.
	 * @param stream byte stream to encode into
	 */
	@Override
	public final void encode(ByteWriter stream)
	{
		encodeHeader(stream);
		stream.writeInt(groupId);
		stream.writeInt(groupSize);
		stream.writeInt(numHits);
	}	
	
	public final int getGroupId()
	{
		return groupId;
	}
	
	public final int getGroupSize()
	{
		return groupSize;
	}
	
	public final int getNumHits()
	{
		return numHits;
	}
	
	@Override
	public final String toString()
	{
		String res = "ExplicitQueryRespMsg: ";
		res += " GroupId: " + groupId;
		res += " GroupSize: " + groupSize;
		res += " NumHits: " + numHits;
		return res;
	}

}
